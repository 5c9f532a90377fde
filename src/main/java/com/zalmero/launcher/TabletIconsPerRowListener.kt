/*
 * Copies the new tabletIconsPerRow count into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class TabletIconsPerRowListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.tabletIconsPerRow = value
        activity.settingsManager.tabletIconsPerRow = value
    }
}
