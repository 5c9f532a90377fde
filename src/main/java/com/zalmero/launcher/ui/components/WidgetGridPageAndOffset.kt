/*
 * Snapshots the pager's current page and its offset fraction as a pair, read fresh at each call.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.pager.PagerState

private class WidgetGridPageAndOffset(
    private val pagerState: PagerState
) : () -> Pair<Int, Float> {
    override fun invoke(): Pair<Int, Float> = pagerState.currentPage to pagerState.currentPageOffsetFraction
}
