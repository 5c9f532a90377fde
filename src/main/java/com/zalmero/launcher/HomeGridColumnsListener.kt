/*
 * Copies the new homeGridColumns count into the activity field and settingsManager.
 */
package com.zalmero.launcher

internal class HomeGridColumnsListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.homeGridColumns = value
        activity.settingsManager.homeGridColumns = value
    }
}
