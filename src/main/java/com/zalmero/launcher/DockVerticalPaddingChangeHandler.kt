/*
 * Copies each new dock vertical padding, with no range check, onto the activity and then its
 * settingsManager.
 */
package com.zalmero.launcher

/**
 * Handler for dock vertical padding changes.
 */
internal class DockVerticalPaddingChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.dockVerticalPadding = value
        activity.settingsManager.dockVerticalPadding = value
    }
}
