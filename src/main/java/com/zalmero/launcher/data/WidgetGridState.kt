package com.zalmero.launcher.data

/**
 * The whole home grid: its size, its pages, the page shown, the dock and the edit state.
 */
data class WidgetGridState(
    val columns: Int,
    val rows: Int,
    val pages: List<WidgetPage>,
    val currentPageIndex: Int = 0,
    val dockConfig: DockConfig = DockConfig(),
    val isEditMode: Boolean = false,
    val editingWidgetId: String? = null
)
