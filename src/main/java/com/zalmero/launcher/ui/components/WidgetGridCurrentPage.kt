/*
 * Exposes the pager's current page as a no-argument Int supplier that reads the page on each call.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.pager.PagerState

private class WidgetGridCurrentPage(
    private val pagerState: PagerState
) : () -> Int {
    override fun invoke(): Int = pagerState.currentPage
}
