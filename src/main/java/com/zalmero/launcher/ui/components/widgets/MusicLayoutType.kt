package com.zalmero.launcher.ui.components.widgets

/**
 * Music Player Layout Types
 */
private enum class MusicLayoutType {
    /**
     * Top-level private enum: these values are visible only within this file.
     */
    TINY,
    SMALL_HORIZONTAL,
    WIDE_HORIZONTAL,
    SQUARE,
    WIDE_TALL,
    EXTRA_TALL
}
