/*
 * Binds one widget to a click callback so it can be passed as a no-argument action.
 */
package com.zalmero.launcher.ui.components

import com.zalmero.launcher.data.GridWidget

private class WidgetClickAction(
    private val onWidgetClick: (GridWidget) -> Unit,
    private val widget: GridWidget
) : () -> Unit {
    override fun invoke() {
        onWidgetClick(widget)
    }
}
