package com.zalmero.launcher.ui.components.widgets

/**
 * Now Playing Data
 */
data class NowPlayingData(
    val title: String = "No music playing",
    val artist: String = "",
    val album: String = "",
    val isPlaying: Boolean = false,
    val progress: Float = 0f,
    val duration: Long = 0,
    val position: Long = 0
)
