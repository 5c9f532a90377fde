package com.zalmero.launcher

/**
 * Handler for dock icon size changes.
 */
internal class DockIconSizeChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.dockIconSize = value
        // Any Int is accepted and saved without a bounds check.
        activity.settingsManager.dockIconSize = value
    }
}
