package com.zalmero.launcher.ui.components

import com.zalmero.launcher.data.WidgetGridState

import kotlinx.coroutines.flow.FlowCollector

private class WidgetGridPageChangeCollector(
    private val state: WidgetGridState,
    private val onPageChange: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Clamps to existing pages; an empty page list gives range 0..0, so page 0.
        val safePage = value.coerceIn(0, (state.pages.size - 1).coerceAtLeast(0))
        if (safePage != state.currentPageIndex) {
            onPageChange(safePage)
        }
    }
}
