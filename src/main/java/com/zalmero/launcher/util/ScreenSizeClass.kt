package com.zalmero.launcher.util

/**
 * Screen size classification for responsive design
 */
enum class ScreenSizeClass {
    /**
     * Keep these ranges in step with both calculateScreenSizeClass overloads.
     */
    COMPACT,   // width < 600dp
    MEDIUM,    // 600dp <= width < 840dp
    EXPANDED   // width >= 840dp
}
