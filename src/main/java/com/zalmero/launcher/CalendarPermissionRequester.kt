/*
 * Asks for calendar read permission through the launcher the activity registered for it.
 */
package com.zalmero.launcher

import android.Manifest

internal class CalendarPermissionRequester(private val activity: LauncherActivity) : () -> Unit {
    override fun invoke() {
        activity.calendarPermissionLauncher.launch(Manifest.permission.READ_CALENDAR)
    }
}
