/*
 * Copies the new headerCustomTitle text into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class HeaderCustomTitleListener(private val activity: LauncherActivity) : (String) -> Unit {
    override fun invoke(value: String) {
        activity.headerCustomTitle = value
        activity.settingsManager.headerCustomTitle = value
    }
}
