package com.zalmero.launcher.data

/**
 * Represents the grid position and size of a widget
 */
data class WidgetPosition(
    val column: Int,
    val row: Int,
    val columnSpan: Int = 1,
    val rowSpan: Int = 1
) {
    /**
     * Returns all cell coordinates occupied by this widget
     */
    fun occupiedCells(): List<Pair<Int, Int>> {
        val cells = mutableListOf<Pair<Int, Int>>()
        // Pairs are (column, row); a 2x2 widget at (1, 0) yields (1,0), (1,1), (2,0), (2,1).
        for (c in column until column + columnSpan) {
            for (r in row until row + rowSpan) {
                cells.add(c to r)
            }
        }
        return cells
    }
    
    /**
     * Checks if this position overlaps with another position
     */
    fun overlaps(other: WidgetPosition): Boolean {
        val thisRight = column + columnSpan
        val thisBottom = row + rowSpan
        val otherRight = other.column + other.columnSpan
        val otherBottom = other.row + other.rowSpan
        
        // Right and bottom edges are exclusive, so widgets that only touch do not overlap. A
        // widget at column 0 with span 2 ends at 2 and clears one starting at column 2.
        return column < otherRight && thisRight > other.column &&
               row < otherBottom && thisBottom > other.row
    }
}
