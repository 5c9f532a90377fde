/*
 * Copies the new homeGridRows count into the activity field and settingsManager.
 */
package com.zalmero.launcher

internal class HomeGridRowsListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.homeGridRows = value
        activity.settingsManager.homeGridRows = value
    }
}
