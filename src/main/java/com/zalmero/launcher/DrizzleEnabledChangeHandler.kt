/*
 * Sets the activity's drizzle flag, then stores it in themeSync or, when theme sync is off, in
 * settingsManager.localDrizzle.
 */
package com.zalmero.launcher

/**
 * Handler for drizzle effect toggle changes.
 */
internal class DrizzleEnabledChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.isDrizzleEnabled = enabled
        // Only one of the two stores is updated on each call.
        if (activity.themeSyncEnabled) {
            activity.themeSync.setDrizzleEnabled(enabled)
        } else {
            activity.settingsManager.localDrizzle = enabled
        }
    }
}
