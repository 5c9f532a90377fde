/*
 * Copies the new headerShowDate flag into the activity field and settingsManager.
 */
package com.zalmero.launcher

internal class HeaderShowDateListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.headerShowDate = value
        activity.settingsManager.headerShowDate = value
    }
}
