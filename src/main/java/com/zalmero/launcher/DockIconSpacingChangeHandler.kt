package com.zalmero.launcher

/**
 * Handler for dock icon spacing changes.
 */
internal class DockIconSpacingChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.dockIconSpacing = value
        // Stored as given, so negative spacing passes through unchanged.
        activity.settingsManager.dockIconSpacing = value
    }
}
