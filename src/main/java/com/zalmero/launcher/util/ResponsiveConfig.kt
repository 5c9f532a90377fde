package com.zalmero.launcher.util

import androidx.compose.ui.unit.Dp

/**
 * Configuration for responsive UI components
 */
data class ResponsiveConfig(
    val gridColumns: Int,
    val iconSize: Dp,
    val showAppLabels: Boolean,
    val homeShortcutCount: Int,
    val homeGridColumns: Int,
    val clockSize: Dp,
    val showExtendedHeaderInfo: Boolean,
    val widgetGridColumns: Int,
    val widgetGridRows: Int,
    val widgetCellMinSize: Dp,
    val dockMaxApps: Int
)
