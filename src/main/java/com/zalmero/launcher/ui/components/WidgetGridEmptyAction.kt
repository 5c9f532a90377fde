/*
 * A callback that does nothing, for places that require a no-argument action.
 */
package com.zalmero.launcher.ui.components

private object WidgetGridEmptyAction : () -> Unit {
    override fun invoke() {}
}
