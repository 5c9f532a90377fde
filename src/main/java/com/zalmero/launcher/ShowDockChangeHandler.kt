package com.zalmero.launcher

/**
 * Handler for show dock toggle changes.
 */
internal class ShowDockChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.showDock = value
        // Memory state updates first, then the same value is persisted.
        activity.settingsManager.showDock = value
    }
}
