/*
 * Sets activity.currentTheme, stores the theme in themeSync when sync is on or by name in
 * settingsManager.localTheme, then refreshes score widgets.
 */
package com.zalmero.launcher

import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.launcher.widget.ScoreWidgetProvider

/**
 * Handler for theme changes.
 */
internal class ThemeChangeHandler(private val activity: LauncherActivity) : (LauncherThemeType) -> Unit {
    override fun invoke(theme: LauncherThemeType) {
        activity.currentTheme = theme
        if (activity.themeSyncEnabled) {
            activity.themeSync.setTheme(theme)
        } else {
            activity.settingsManager.localTheme = theme.name
        }
        // This runs in both branches, after the theme has been stored.
        ScoreWidgetProvider.refreshWidgets(activity)
    }
}
