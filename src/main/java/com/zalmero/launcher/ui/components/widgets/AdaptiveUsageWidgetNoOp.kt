/*
 * File-private singleton callback that does nothing when invoked.
 */
package com.zalmero.launcher.ui.components.widgets

private object AdaptiveUsageWidgetNoOp : () -> Unit {
    override fun invoke() {}
}
