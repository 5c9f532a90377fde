/*
 * Function object that takes no arguments and does nothing.
 */
package com.zalmero.launcher.ui.components

private object WidgetPickerNoOp : () -> Unit {
    override fun invoke() {
    }
}
