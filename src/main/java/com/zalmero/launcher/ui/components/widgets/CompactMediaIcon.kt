package com.zalmero.launcher.ui.components.widgets

/**
 * Private to this file, so other files cannot refer to these two values.
 */
private enum class CompactMediaIcon {
    PREVIOUS,
    NEXT
}
