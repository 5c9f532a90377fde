/*
 * Maps a long-press point in pixels to a grid cell and reports it only when the page says that
 * cell is free.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.data.WidgetPosition

internal class WidgetPageTapHandler(
    private val density: Density,
    private val columns: Int,
    private val rows: Int,
    private val page: WidgetPage,
    private val onEmptySpaceLongPress: (WidgetPosition) -> Unit,
    private val cellWidth: Dp,
    private val cellHeight: Dp
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val cellWidthPx = with(density) { cellWidth.toPx() }
        val cellHeightPx = with(density) { cellHeight.toPx() }
        // The index is pixels divided by cell size, truncated and clamped to the grid, so x=250
        // with 100px cells and 2 columns gives 2, clamped to 1. Columns and rows must be at least
        // 1, or coerceIn throws.
        val col = (offset.x / cellWidthPx).toInt().coerceIn(0, columns - 1)
        val row = (offset.y / cellHeightPx).toInt().coerceIn(0, rows - 1)
        val position = WidgetPosition(col, row)

        if (page.isPositionAvailable(position)) {
            onEmptySpaceLongPress(position)
        }
    }
}
