package com.zalmero.launcher

/**
 * Handler for phone dock max apps changes.
 */
internal class PhoneDockMaxAppsChangeHandler(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.phoneDockMaxApps = value
        // Phone limit only; the tablet limit is stored under tabletDockMaxApps.
        activity.settingsManager.phoneDockMaxApps = value
    }
}
