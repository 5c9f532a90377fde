package com.zalmero.launcher.audio

/**
 * cycleRepeatMode steps through these in declaration order, wrapping ONE to OFF.
 */
enum class RepeatMode {
    OFF,    // Stop after playlist ends
    ALL,    // Repeat entire playlist
    ONE     // Repeat current track
}
