package com.zalmero.launcher.ui.components

import androidx.compose.runtime.State
import com.zalmero.launcher.data.WidgetGridState

import kotlinx.coroutines.flow.FlowCollector

internal class WidgetGridPageChangeCollector(
    private val currentState: State<WidgetGridState>,
    private val onPageChange: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Read on every emission, so a collector started by an earlier composition compares with
        // the page the grid shows now.
        val state = currentState.value
        // Clamps to existing pages; an empty page list gives range 0..0, so page 0.
        val safePage = value.coerceIn(0, (state.pages.size - 1).coerceAtLeast(0))
        if (safePage != state.currentPageIndex) {
            onPageChange(safePage)
        }
    }
}
