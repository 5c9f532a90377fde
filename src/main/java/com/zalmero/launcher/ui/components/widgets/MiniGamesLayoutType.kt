package com.zalmero.launcher.ui.components.widgets

/**
 * Mini Games Layout Types
 */
private enum class MiniGamesLayoutType {
    /**
     * Private at top level, so only code in this file can use these.
     */
    COMPACT,
    MEDIUM,
    FULL
}
