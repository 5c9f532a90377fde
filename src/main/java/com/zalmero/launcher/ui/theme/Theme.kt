/*
 * Defines the launcher's palettes and makes the chosen one reachable from every composable. Each
 * theme is a LauncherAppColors value. launcherColorsFor maps a LauncherThemeType to its palette.
 * LauncherTheme passes part of that palette into MaterialTheme and provides the full palette
 * through LocalLauncherColors, which the widgets read for their own colours. Every palette except
 * the default sets exactly one theme flag, which lets code branch on the theme without comparing
 * colours.
 */
package com.zalmero.launcher.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Weather colours, the defaults of LauncherAppColors' text and icon colours
val weatherWhite = Color(0xFFFFFFFF)
val weatherGray = Color(0xFFB0BEC5)
val sunnyYellow = Color(0xFFFFD54F)
val cloudyGray = Color(0xFF90A4AE)
val rainBlue = Color(0xFF42A5F5)
val stormPurple = Color(0xFF7E57C2)
val snowWhite = Color(0xFFE3F2FD)
val windCyan = Color(0xFF4DD0E1)
val hotRed = Color(0xFFEF5350)

/**
 * The only palette with no theme flag and no text overrides. It is also the fallback value of
 * LocalLauncherColors.
 */
val defaultLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF0D1117),
    backgroundMedium = Color(0xFF1C232B),
    backgroundLight = Color(0xFF2D3741),
    accent = Color(0xFF00E5FF),
    accentLight = Color(0xFF6EFFFF),
    accentDark = Color(0xFF00B2CC),
    highlight = Color(0xFFFFD54F),
    highlightBright = Color(0xFFFFFF81),
    dataBar = Color(0xFF4CAF50),
    gridCell = Color(0xFF161B22),
    gridBorder = Color(0xFF30363D)
)

/**
 * Besides its flag, this palette sets textPrimary and textSecondary, as the code-fall and code-red
 * palettes do. The others keep the defaults.
 */
val invertedLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFFF2EEE8),
    backgroundMedium = Color(0xFFE3DCD4),
    backgroundLight = Color(0xFFD2C8BE),
    accent = Color(0xFFFF1A00),
    accentLight = Color(0xFFFF6A4D),
    accentDark = Color(0xFFB31200),
    highlight = Color(0xFF002AB0),
    highlightBright = Color(0xFF3355FF),
    dataBar = Color(0xFFB3007E),
    gridCell = Color(0xFFE9E4DD),
    gridBorder = Color(0xFFCFC9C2),
    textPrimary = Color(0xFF111111),
    textSecondary = Color(0xFF4F4A45),
    isInvertedTheme = true
)

val purpleLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF140A24),
    backgroundMedium = Color(0xFF24143D),
    backgroundLight = Color(0xFF351E57),
    accent = Color(0xFFB388FF),
    accentLight = Color(0xFFE7B9FF),
    accentDark = Color(0xFF7C4DFF),
    highlight = Color(0xFFFF80AB),
    highlightBright = Color(0xFFFFB2DD),
    dataBar = Color(0xFFEA80FC),
    gridCell = Color(0xFF1C1030),
    gridBorder = Color(0xFF4A2F73),
    isPurpleTheme = true
)

val zombieLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF0B140B),
    backgroundMedium = Color(0xFF162716),
    backgroundLight = Color(0xFF223A22),
    accent = Color(0xFF76FF03),
    accentLight = Color(0xFFB0FF57),
    accentDark = Color(0xFF64DD17),
    highlight = Color(0xFFD50000),
    highlightBright = Color(0xFFFF5131),
    dataBar = Color(0xFF8BC34A),
    gridCell = Color(0xFF101E10),
    gridBorder = Color(0xFF2E4A2E),
    isZombieTheme = true
)

val codeFallLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF000000),
    backgroundMedium = Color(0xFF0A140A),
    backgroundLight = Color(0xFF112211),
    accent = Color(0xFF00FF41),
    accentLight = Color(0xFF7CFF9B),
    accentDark = Color(0xFF008F11),
    highlight = Color(0xFFCCFFCC),
    highlightBright = Color(0xFFFFFFFF),
    dataBar = Color(0xFF00C032),
    gridCell = Color(0xFF050A05),
    gridBorder = Color(0xFF003B00),
    textPrimary = Color(0xFFCCFFCC),
    textSecondary = Color(0xFF5FBF5F),
    isCodeFallTheme = true
)

val winterLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF0A1A2A),
    backgroundMedium = Color(0xFF12304A),
    backgroundLight = Color(0xFF1C4466),
    accent = Color(0xFF81D4FA),
    accentLight = Color(0xFFB6FFFF),
    accentDark = Color(0xFF4BA3C7),
    highlight = Color(0xFFFFFFFF),
    highlightBright = Color(0xFFE1F5FE),
    dataBar = Color(0xFF4FC3F7),
    gridCell = Color(0xFF0F2438),
    gridBorder = Color(0xFF2A5577),
    isWinterTheme = true
)

val codeRedLauncherColors = LauncherAppColors(
    backgroundDark = Color(0xFF000000),
    backgroundMedium = Color(0xFF140505),
    backgroundLight = Color(0xFF220909),
    accent = Color(0xFFFF1744),
    accentLight = Color(0xFFFF616F),
    accentDark = Color(0xFFC4001D),
    highlight = Color(0xFFFFCDD2),
    highlightBright = Color(0xFFFFFFFF),
    dataBar = Color(0xFFD50000),
    gridCell = Color(0xFF0A0202),
    gridBorder = Color(0xFF3B0000),
    textPrimary = Color(0xFFFFCDD2),
    textSecondary = Color(0xFFBF5F5F),
    isCodeRedTheme = true
)

/** The launcher colours of the current theme, provided by LauncherTheme. */
val LocalLauncherColors = staticCompositionLocalOf { defaultLauncherColors }

/**
 * An exhaustive when with no else, so adding a LauncherThemeType constant stops compilation until
 * it is mapped here.
 */
fun launcherColorsFor(theme: LauncherThemeType): LauncherAppColors = when (theme) {
    LauncherThemeType.DEFAULT -> defaultLauncherColors
    LauncherThemeType.INVERTED -> invertedLauncherColors
    LauncherThemeType.PURPLE -> purpleLauncherColors
    LauncherThemeType.ZOMBIE -> zombieLauncherColors
    LauncherThemeType.CODE_FALL -> codeFallLauncherColors
    LauncherThemeType.WINTER -> winterLauncherColors
    LauncherThemeType.CODE_RED -> codeRedLauncherColors
}

@Composable
fun LauncherTheme(themeType: LauncherThemeType, content: @Composable () -> Unit) {
    // The palettes are top-level vals, so the same theme always returns the same instance.
    val colors = launcherColorsFor(themeType)
    // Material components draw from this scheme, built from the same palette: primary is the
    // accent, text on primary uses backgroundDark, and text on backgrounds and surfaces uses
    // textPrimary. It is always built with darkColorScheme, and every role not named here keeps
    // that function's defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = colors.accent,
            secondary = colors.highlight,
            background = colors.backgroundDark,
            surface = colors.backgroundMedium,
            onPrimary = colors.backgroundDark,
            onBackground = colors.textPrimary,
            onSurface = colors.textPrimary
        )
    ) {
        // LocalLauncherColors is a static composition local, so switching theme invalidates the
        // whole content tree instead of tracking individual reads.
        CompositionLocalProvider(LocalLauncherColors provides colors, content = content)
    }
}
