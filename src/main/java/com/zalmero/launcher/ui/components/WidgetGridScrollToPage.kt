/*
 * Animates the pager to a page index fixed at construction, and must be called from a coroutine.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.pager.PagerState

private class WidgetGridScrollToPage(
    private val pagerState: PagerState,
    private val safeIndex: Int
) {
    suspend fun scrollToSafeIndex() {
        pagerState.animateScrollToPage(safeIndex)
    }
}
