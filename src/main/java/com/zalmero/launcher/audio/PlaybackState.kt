/*
 * Immutable playback snapshot; currentTrackIndex -1 with a null currentTrack means nothing is
 * loaded.
 */
package com.zalmero.launcher.audio

data class PlaybackState(
    val isPlaying: Boolean = false,
    val currentTrack: LauncherTrackInfo? = null,
    val currentTrackIndex: Int = -1,
    val progress: Float = 0f,
    val duration: Long = 0L,
    val shuffle: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.OFF
)
