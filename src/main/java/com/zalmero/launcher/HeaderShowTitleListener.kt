/*
 * Copies the new headerShowTitle flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class HeaderShowTitleListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.headerShowTitle = value
        activity.settingsManager.headerShowTitle = value
    }
}
