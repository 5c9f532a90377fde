/*
 * Turns page-and-offset emissions into a left-edge swipe callback, and uses the shared flag so one
 * drag fires it at most once.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

private class WidgetGridEdgeSwipeCollector(
    private val onLeftEdgeSwipe: () -> Unit,
    private val leftEdgeTriggered: MutableState<Boolean>
) : FlowCollector<Pair<Int, Float>> {
    override suspend fun emit(value: Pair<Int, Float>) {
        val (page, offset) = value
        // For example, page 0 at -0.2 fires the callback, but a later -0.3 is skipped until the
        // offset rises above -0.05 and clears the flag.
        if (page == 0 && offset < -0.15f && !leftEdgeTriggered.value) {
            leftEdgeTriggered.value = true
            onLeftEdgeSwipe()
        }
        // Re-arm the trigger once the overscroll has mostly settled back
        if (offset > -0.05f) {
            leftEdgeTriggered.value = false
        }
    }
}
