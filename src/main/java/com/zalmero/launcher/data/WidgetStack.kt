package com.zalmero.launcher.data

import java.util.UUID

/**
 * Represents a stack of widgets that overlap and can be swiped through
 */
data class WidgetStack(
    val id: String = UUID.randomUUID().toString(),
    val position: WidgetPosition,
    val widgets: List<GridWidget>,
    val currentIndex: Int = 0
) {
    /**
     * Gets the currently visible widget in the stack
     */
    fun getCurrentWidget(): GridWidget? = widgets.getOrNull(currentIndex)
    
    /**
     * Navigates to the next widget in the stack
     */
    fun next(): WidgetStack {
        // Wraps from the last widget to the first; with 3 widgets, index 2 goes to 0.
        val nextIndex = (currentIndex + 1) % widgets.size
        return copy(currentIndex = nextIndex)
    }
    
    /**
     * Navigates to the previous widget in the stack
     */
    fun previous(): WidgetStack {
        // Wraps from the first widget to the last; with 3 widgets, index 0 goes to 2.
        val prevIndex = if (currentIndex <= 0) widgets.size - 1 else currentIndex - 1
        return copy(currentIndex = prevIndex)
    }
    
    /**
     * Adds a widget to the stack
     */
    fun addWidget(widget: GridWidget): WidgetStack {
        // The added widget takes the stack's position so every member covers the same cells.
        return copy(widgets = widgets + widget.copy(position = position))
    }
    
    /**
     * Removes a widget from the stack by widget ID
     */
    fun removeWidget(widgetId: String): WidgetStack? {
        val newWidgets = widgets.filter { it.id != widgetId }
        return if (newWidgets.isEmpty()) null else {
            // Keeps the visible index inside the shorter list; with 3 widgets at index 2, removing
            // one moves it to 1.
            val newIndex = currentIndex.coerceAtMost(newWidgets.size - 1)
            copy(widgets = newWidgets, currentIndex = newIndex)
        }
    }
}
