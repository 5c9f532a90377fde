/*
 * Adapts a page-level long-press callback by passing the clicked position together with the page
 * index fixed at construction.
 */
package com.zalmero.launcher.ui.components

import com.zalmero.launcher.data.WidgetPosition

private class WidgetGridEmptySpaceLongPress(
    private val onEmptySpaceLongPress: (WidgetPosition, Int) -> Unit,
    private val pageIndex: Int
) : (WidgetPosition) -> Unit {
    override fun invoke(position: WidgetPosition) {
        onEmptySpaceLongPress(position, pageIndex)
    }
}
