package com.zalmero.launcher.data

/**
 * Represents a single page with a grid of widgets
 */
data class WidgetPage(
    val pageIndex: Int,
    val widgets: List<GridWidget> = emptyList(),
    val stacks: List<WidgetStack> = emptyList()
) {
    
    /**
     * Gets all occupied grid cells on this page
     */
    fun occupiedCells(): Set<Pair<Int, Int>> {
        // A set, so a cell covered by both a widget and a stack counts once.
        val occupied = mutableSetOf<Pair<Int, Int>>()
        
        widgets.forEach { widget ->
            occupied.addAll(widget.position.occupiedCells())
        }
        
        stacks.forEach { stack ->
            occupied.addAll(stack.position.occupiedCells())
        }
        
        return occupied
    }
    
    /**
     * Checks if a position overlaps with any widgets or stacks on this page
     */
    fun isPositionAvailable(position: WidgetPosition, excludeWidgetId: String? = null): Boolean {
        val relevantWidgets = widgets.filter { it.id != excludeWidgetId }
        // Stacks are filtered by the same id, so a stack can be checked against the grid without
        // colliding with its own current cells.
        val relevantStacks = stacks.filter { it.id != excludeWidgetId }
        
        return !relevantWidgets.any { it.position.overlaps(position) } &&
               !relevantStacks.any { it.position.overlaps(position) }
    }
    
    /**
     * Finds the first available position for a widget of the given size
     */
    fun findAvailablePosition(
        columnSpan: Int,
        rowSpan: Int,
        gridColumns: Int,
        gridRows: Int
    ): WidgetPosition? {
        val occupied = occupiedCells()
        
        for (row in 0 until gridRows) {
            for (col in 0 until gridColumns) {
                // Origins where the widget would run past the right or bottom edge are skipped.
                // For example, a 2-wide widget on a 4-column grid only tries columns 0 to 2. The
                // scan is row by row, so the topmost and then leftmost free spot wins.
                if (col + columnSpan <= gridColumns && row + rowSpan <= gridRows) {
                    val position = WidgetPosition(col, row, columnSpan, rowSpan)
                    val positionCells = position.occupiedCells()
                    
                    if (positionCells.none { it in occupied }) {
                        return position
                    }
                }
            }
        }
        
        return null
    }
    
    /**
     * Adds a widget to this page
     */
    fun addWidget(widget: GridWidget): WidgetPage {
        return copy(
            widgets = widgets + widget
        )
    }
    
    /**
     * Removes a widget from this page
     */
    fun removeWidget(widgetId: String): WidgetPage {
        return copy(
            widgets = widgets.filter { it.id != widgetId },
            stacks = stacks.mapNotNull { stack ->
                if (stack.id == widgetId) null
                else stack.removeWidget(widgetId)
            }
        )
    }
    
    /**
     * Updates a widget on this page
     */
    fun updateWidget(widget: GridWidget): WidgetPage {
        // Only top-level widgets are matched by id; if none match, the page is returned unchanged.
        return copy(
            widgets = widgets.map { if (it.id == widget.id) widget else it }
        )
    }
    
    /**
     * Checks if a widget can be moved to a new position
     */
    fun canMoveWidget(
        widget: GridWidget,
        newColumn: Int,
        newRow: Int,
        gridColumns: Int,
        gridRows: Int
    ): Boolean {
        // The span is kept and only the new origin is checked. The widget's own id is excluded so
        // its current cells do not block the move.
        if (newColumn < 0 || newRow < 0) return false
        if (newColumn + widget.position.columnSpan > gridColumns) return false
        if (newRow + widget.position.rowSpan > gridRows) return false
        
        val newPosition = WidgetPosition(
            column = newColumn,
            row = newRow,
            columnSpan = widget.position.columnSpan,
            rowSpan = widget.position.rowSpan
        )
        
        return isPositionAvailable(newPosition, excludeWidgetId = widget.id)
    }
}
