package com.zalmero.launcher.data

import java.util.UUID

/**
 * A widget placed on the home screen grid
 */
data class GridWidget(
    val id: String = UUID.randomUUID().toString(),
    val type: WidgetType,
    val position: WidgetPosition,
    val config: WidgetConfig = WidgetConfig.Empty
) {
    /**
     * Resize this widget within its allowed bounds
     */
    fun resize(newColumnSpan: Int, newRowSpan: Int): GridWidget {
        // coerceIn throws if the type's minimum exceeds its maximum; e.g. span 9 with max 4
        // becomes 4.
        val clampedColumn = newColumnSpan.coerceIn(type.minColumnSpan, type.maxColumnSpan)
        val clampedRow = newRowSpan.coerceIn(type.minRowSpan, type.maxRowSpan)
        // copy keeps id, type and config.
        return copy(
            position = position.copy(
                columnSpan = clampedColumn,
                rowSpan = clampedRow
            )
        )
    }

    /**
     * Move widget to a new position
     */
    fun move(newColumn: Int, newRow: Int): GridWidget {
        // Neither coordinate is bounds-checked against the grid, and spans stay unchanged.
        return copy(
            position = position.copy(
                column = newColumn,
                row = newRow
            )
        )
    }
}
