/*
 * Installs long-press detection on one widget page's pointer input and gives the grid size, cell
 * size and page to a handler that maps the press to a cell.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.data.WidgetPosition

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class WidgetPageTapGestures(
    private val density: Density,
    private val columns: Int,
    private val rows: Int,
    private val page: WidgetPage,
    private val onEmptySpaceLongPress: (WidgetPosition) -> Unit,
    private val cellWidth: Dp,
    private val cellHeight: Dp
) {
    /**
     * Suspends while gesture detection runs, until the enclosing pointer input coroutine is
     * cancelled.
     */
    suspend fun detect(pointerInput: PointerInputScope) {
        // Only long presses are handled here, so plain taps and double taps trigger nothing.
        pointerInput.detectTapGestures(
            onLongPress = WidgetPageTapHandler(
                density = density,
                columns = columns,
                rows = rows,
                page = page,
                onEmptySpaceLongPress = onEmptySpaceLongPress,
                cellWidth = cellWidth,
                cellHeight = cellHeight
            )
        )
    }
}
