/*
 * Identity function on Int: returns whatever value it receives.
 */
package com.zalmero.launcher.ui.components

private object WidgetPickerIdentity2 : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }
}
