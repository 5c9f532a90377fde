/*
 * Copies the new showDockDivider flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class ShowDockDividerListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.showDockDivider = value
        activity.settingsManager.showDockDivider = value
    }
}
