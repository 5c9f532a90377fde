package com.zalmero.launcher.util

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Calculate screen size class based on window width
 *
 * Breakpoints:
 * - Compact: < 600dp
 * - Medium: 600dp up to (excluding) 840dp
 * - Expanded: >= 840dp
 */
fun calculateScreenSizeClass(windowWidth: Dp): ScreenSizeClass {
    // Checks run in ascending order and the first match wins, so exactly 600dp is MEDIUM and
    // exactly 840dp is EXPANDED.
    return when {
        windowWidth < 600.dp -> ScreenSizeClass.COMPACT
        windowWidth < 840.dp -> ScreenSizeClass.MEDIUM
        else -> ScreenSizeClass.EXPANDED
    }
}

/**
 * Calculate screen size class from Context with density-aware dp conversion
 * Uses DisplayMetrics to convert pixels to density-independent pixels
 */
fun calculateScreenSizeClass(context: Context): ScreenSizeClass {
    val displayMetrics = context.resources.displayMetrics

    // Convert pixels to dp: dp = px / density
    val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density

    // Same thresholds as the Dp overload, as floats; e.g. 1080 px at density 2.625 gives about 411
    // dp, so COMPACT.
    return when {
        screenWidthDp < 600f -> ScreenSizeClass.COMPACT
        screenWidthDp < 840f -> ScreenSizeClass.MEDIUM
        else -> ScreenSizeClass.EXPANDED
    }
}

/**
 * Composable to get current screen size class
 */
@Composable
fun rememberScreenSizeClass(): ScreenSizeClass {
    val configuration = LocalConfiguration.current
    // Reading LocalConfiguration makes callers recompose when the configuration changes, such as
    // on rotation.
    val screenWidthDp = configuration.screenWidthDp.dp
    return calculateScreenSizeClass(screenWidthDp)
}

/**
 * Get responsive configuration based on screen size
 */
fun getResponsiveConfig(screenSizeClass: ScreenSizeClass): ResponsiveConfig {
    // The when is exhaustive, so a new ScreenSizeClass constant fails to compile until it gets a
    // config here.
    return when (screenSizeClass) {
        ScreenSizeClass.COMPACT -> ResponsiveConfig(
            gridColumns = 4,
            iconSize = 48.dp,
            showAppLabels = true,
            homeShortcutCount = 8,
            homeGridColumns = 4,
            clockSize = 52.dp,
            showExtendedHeaderInfo = false,
            widgetGridColumns = 4,
            widgetGridRows = 6,
            widgetCellMinSize = 80.dp,
            dockMaxApps = 4
        )
        ScreenSizeClass.MEDIUM -> ResponsiveConfig(
            gridColumns = 5,
            iconSize = 52.dp,
            showAppLabels = true,
            homeShortcutCount = 10,
            homeGridColumns = 5,
            clockSize = 56.dp,
            showExtendedHeaderInfo = true,
            widgetGridColumns = 6,
            widgetGridRows = 5,
            widgetCellMinSize = 100.dp,
            dockMaxApps = 5
        )
        // Widget cells grow from 4x6=24 to 6x5=30 to 8x4=32 as columns rise and rows fall.
        ScreenSizeClass.EXPANDED -> ResponsiveConfig(
            gridColumns = 6,
            iconSize = 56.dp,
            showAppLabels = true,
            homeShortcutCount = 12,
            homeGridColumns = 6,
            clockSize = 64.dp,
            showExtendedHeaderInfo = true,
            widgetGridColumns = 8,
            widgetGridRows = 4,
            widgetCellMinSize = 120.dp,
            dockMaxApps = 6
        )
    }
}
