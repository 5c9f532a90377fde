package com.zalmero.launcher

/**
 * Handler for tablet dock max apps changes.
 */
internal class TabletDockMaxAppsChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.tabletDockMaxApps = value
        // Tablet limit only; zero or negative values are stored as given.
        activity.settingsManager.tabletDockMaxApps = value
    }
}
