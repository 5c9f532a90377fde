/*
 * Copies each new dock horizontal padding, unchecked, onto the activity and then onto its
 * settingsManager.
 */
package com.zalmero.launcher

/**
 * Handler for dock horizontal padding changes.
 */
internal class DockHorizontalPaddingChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.dockHorizontalPadding = value
        activity.settingsManager.dockHorizontalPadding = value
    }
}
