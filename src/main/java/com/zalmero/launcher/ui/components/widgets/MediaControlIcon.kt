package com.zalmero.launcher.ui.components.widgets

/**
 * Separate type from CompactMediaIcon despite the same values; the two are not interchangeable.
 */
private enum class MediaControlIcon {
    PREVIOUS,
    NEXT
}
