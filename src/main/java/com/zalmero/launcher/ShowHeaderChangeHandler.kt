package com.zalmero.launcher

/**
 * Handler for show header toggle changes.
 */
internal class ShowHeaderChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.showHeader = value
        // The in-memory flag is set first, then persisted through settingsManager.
        activity.settingsManager.showHeader = value
    }
}
