package com.zalmero.launcher

/**
 * Handler for theme sync enabled toggle changes.
 */
internal class ThemeSyncEnabledChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.themeSyncEnabled = enabled
        // Persisted before the push below.
        activity.settingsManager.themeSyncEnabled = enabled
        // Disabling writes nothing to themeSync or the local theme, drizzle and snow settings.
        if (enabled) {
            // When enabling, push the current settings to theme sync
            activity.themeSync.setTheme(activity.currentTheme)
            activity.themeSync.setDrizzleEnabled(activity.isDrizzleEnabled)
            activity.themeSync.setSnowEnabled(activity.isSnowEnabled)
        }
    }
}
