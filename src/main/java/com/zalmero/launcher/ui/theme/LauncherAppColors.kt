package com.zalmero.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Holds app-specific colors that can change between themes.
 */
data class LauncherAppColors(
    // App-specific colors (change based on theme)
    val backgroundDark: Color,
    val backgroundMedium: Color,
    val backgroundLight: Color,

    val accent: Color,
    val accentLight: Color,
    val accentDark: Color,

    val highlight: Color,
    val highlightBright: Color,

    val dataBar: Color,

    val gridCell: Color,
    val gridBorder: Color,

    // Text colors
    val textPrimary: Color = weatherWhite,
    val textSecondary: Color = weatherGray,

    // Icon colors
    val iconSunny: Color = sunnyYellow,
    val iconCloudy: Color = cloudyGray,
    val iconRain: Color = rainBlue,
    val iconStorm: Color = stormPurple,
    val iconSnow: Color = snowWhite,
    val iconTornado: Color = windCyan,
    val iconMoon: Color = hotRed,

    // Theme flags
    val isInvertedTheme: Boolean = false,
    val isPurpleTheme: Boolean = false,
    val isZombieTheme: Boolean = false,
    val isCodeFallTheme: Boolean = false,
    val isWinterTheme: Boolean = false,
    val isCodeRedTheme: Boolean = false,
)
