/*
 * Copies the new headerShowClock flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class HeaderShowClockListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.headerShowClock = value
        activity.settingsManager.headerShowClock = value
    }
}
