/*
 * Sets the activity's snow flag, then stores it in themeSync or, when theme sync is off, in
 * settingsManager.localSnow.
 */
package com.zalmero.launcher

/**
 * Handler for snow effect toggle changes.
 */
internal class SnowEnabledChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.isSnowEnabled = enabled
        // Only one of the two stores is updated on each call.
        if (activity.themeSyncEnabled) {
            activity.themeSync.setSnowEnabled(enabled)
        } else {
            activity.settingsManager.localSnow = enabled
        }
    }
}
