/*
 * Binds one widget to a long-press callback so it can be passed as a no-argument action.
 */
package com.zalmero.launcher.ui.components

import com.zalmero.launcher.data.GridWidget

private class WidgetLongPressAction(
    private val onWidgetLongPress: (GridWidget) -> Unit,
    private val widget: GridWidget
) : () -> Unit {
    override fun invoke() {
        onWidgetLongPress(widget)
    }
}
