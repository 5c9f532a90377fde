/*
 * Plays one playlist track at a time from a content URI built from the track's index, and
 * publishes every change as a new copy of a PlaybackState on a StateFlow. The playlist holds track
 * details, while playlistOrder holds the sequence of index values that next, previous and track
 * completion walk; it is either the playlist's own order or a shuffle with the current track
 * first. Each playTrack call tears down the previous MediaPlayer and builds a fresh one. Its
 * completion listener feeds onTrackComplete, which applies the repeat mode by calling playNext or
 * playTrack again.
 */
package com.zalmero.launcher.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Audio manager for the launcher's built-in music playback.
 * Uses MediaPlayer to play tracks from the theme package's ContentProvider.
 */
class LauncherAudioManager(private val context: Context) {

    companion object {
        // ContentProvider authority for accessing theme resources
        const val AUTHORITY = "com.zalmero.themes"
        private const val MUSIC_BASE_URI = "content://$AUTHORITY/music/"
    }

    /**
     * Null when nothing is loaded; pause, resume, seekTo and updateProgress then do nothing to
     * audio.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var playlist: List<LauncherTrackInfo> = emptyList()
    /**
     * Holds track index values, not list positions, so navigation looks each one up in the
     * playlist by its index field.
     */
    private var playlistOrder: List<Int> = emptyList()

    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()

    fun setPlaylist(tracks: List<LauncherTrackInfo>) {
        playlist = tracks
        // The order is rebuilt from the new list, and is reshuffled only if shuffle is already on.
        playlistOrder = tracks.map { it.index }
        if (_playbackState.value.shuffle) {
            shufflePlaylistOrder()
        }
    }

    fun getPlaylist(): List<LauncherTrackInfo> = playlist

    fun playTrack(trackIndex: Int) {
        // Unknown or locked indexes return early, leaving the current player and state untouched.
        val track = playlist.find { it.index == trackIndex } ?: return
        if (!track.isUnlocked) return

        try {
            // The old player is stopped and released before any new one exists, so only one plays
            // at once.
            mediaPlayer?.stop()
            mediaPlayer?.release()

            val trackUri = Uri.parse("$MUSIC_BASE_URI$trackIndex")
            // Held before it is prepared, so a failure below releases this player, not the old one.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(context, trackUri)
                // prepare() blocks the caller until the source is ready, and throws if the URI
                // cannot be opened, which lands in the catch below.
                prepare()
                // Registered before start so the end of this track reaches onTrackComplete.
                setOnCompletionListener {
                    onTrackComplete()
                }
                start()
            }

            // MediaPlayer reports milliseconds; 0 is used only if the player is null.
            val duration = mediaPlayer?.duration?.toLong() ?: 0L

            _playbackState.value = _playbackState.value.copy(
                isPlaying = true,
                currentTrack = track,
                currentTrackIndex = trackIndex,
                progress = 0f,
                duration = duration
            )
        } catch (e: Exception) {
            // If track doesn't exist or fails to play, let its player go and reset state
            mediaPlayer?.release()
            // Cleared so later calls skip the released player.
            mediaPlayer = null
            _playbackState.value = _playbackState.value.copy(
                isPlaying = false,
                currentTrack = null,
                currentTrackIndex = -1
            )
        }
    }

    fun setCurrentTrack(trackIndex: Int) = playTrack(trackIndex)

    fun pause() {
        // The state is marked as not playing even when no player exists.
        mediaPlayer?.pause()
        _playbackState.value = _playbackState.value.copy(isPlaying = false)
    }

    fun resume() {
        // After stop or a failed playTrack, currentTrack is null, so this does nothing.
        if (_playbackState.value.currentTrack != null) {
            mediaPlayer?.start()
            _playbackState.value = _playbackState.value.copy(isPlaying = true)
        }
    }

    fun togglePlayPause() {
        // Branch order matters. A playing track is paused and a loaded one is resumed. Only with
        // nothing loaded does it start the first unlocked track, in playlist order rather than
        // shuffled order.
        when {
            _playbackState.value.isPlaying -> pause()
            _playbackState.value.currentTrack != null -> resume()
            playlist.isNotEmpty() -> {
                // Start playing first unlocked track
                val firstUnlocked = playlist.firstOrNull { it.isUnlocked }
                firstUnlocked?.let { playTrack(it.index) }
            }
        }
    }

    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        _playbackState.value = _playbackState.value.copy(
            isPlaying = false,
            currentTrack = null,
            currentTrackIndex = -1,
            progress = 0f
        )
    }

    fun playNext() {
        if (playlistOrder.isEmpty()) return
        val currentIndex = _playbackState.value.currentTrackIndex
        // With no current track, indexOf gives -1, so the search starts at position 0. With order
        // [2,0,1] and current track 0, position 1 leads to position 2, which is track 1.
        val currentOrderIndex = playlistOrder.indexOf(currentIndex)

        // Find next unlocked track
        var nextOrderIndex = (currentOrderIndex + 1) % playlistOrder.size
        var attempts = 0

        // The search stops after size steps, so a list with every track locked plays nothing. It
        // wraps from the last position to the first.
        while (attempts < playlistOrder.size) {
            val nextTrackIndex = playlistOrder[nextOrderIndex]
            val nextTrack = playlist.find { it.index == nextTrackIndex }
            if (nextTrack?.isUnlocked == true) {
                playTrack(nextTrackIndex)
                return
            }
            nextOrderIndex = (nextOrderIndex + 1) % playlistOrder.size
            attempts++
        }
    }

    fun playPrevious() {
        val currentIndex = _playbackState.value.currentTrackIndex
        val currentOrderIndex = playlistOrder.indexOf(currentIndex)

        // Find previous unlocked track
        var prevOrderIndex = if (currentOrderIndex <= 0) playlistOrder.size - 1 else currentOrderIndex - 1
        var attempts = 0

        while (attempts < playlistOrder.size) {
            val prevTrackIndex = playlistOrder[prevOrderIndex]
            val prevTrack = playlist.find { it.index == prevTrackIndex }
            if (prevTrack?.isUnlocked == true) {
                playTrack(prevTrackIndex)
                return
            }
            prevOrderIndex = if (prevOrderIndex <= 0) playlistOrder.size - 1 else prevOrderIndex - 1
            attempts++
        }
    }

    fun setShuffle(enabled: Boolean) {
        _playbackState.value = _playbackState.value.copy(shuffle = enabled)
        if (enabled) {
            // Enabling shuffle reshuffles every time it is called, keeping the current track at
            // the front.
            shufflePlaylistOrder()
        } else {
            // Restore original order
            playlistOrder = playlist.map { it.index }
        }
    }

    fun setRepeatMode(mode: RepeatMode) {
        _playbackState.value = _playbackState.value.copy(repeatMode = mode)
    }

    fun cycleRepeatMode() {
        val currentMode = _playbackState.value.repeatMode
        val newMode = when (currentMode) {
            // Each call cycles the mode: OFF, then ALL, then ONE, then back to OFF.
            RepeatMode.OFF -> RepeatMode.ALL
            RepeatMode.ALL -> RepeatMode.ONE
            RepeatMode.ONE -> RepeatMode.OFF
        }
        setRepeatMode(newMode)
    }

    fun seekTo(progress: Float) {
        mediaPlayer?.let { player ->
            val position = (player.duration * progress).toInt()
            player.seekTo(position)
            _playbackState.value = _playbackState.value.copy(progress = progress)
        }
    }

    /**
     * Progress only changes when a caller invokes this. The duration check avoids dividing by
     * zero.
     */
    fun updateProgress() {
        mediaPlayer?.let { player ->
            if (player.isPlaying && player.duration > 0) {
                val progress = player.currentPosition.toFloat() / player.duration.toFloat()
                _playbackState.value = _playbackState.value.copy(progress = progress)
            }
        }
    }

    private fun onTrackComplete() {
        when (_playbackState.value.repeatMode) {
            RepeatMode.OFF -> {
                // Check if there are more tracks to play
                val currentOrderIndex = playlistOrder.indexOf(_playbackState.value.currentTrackIndex)
                // Under OFF, finishing the last position stops playback. For example, with order
                // [2,0,1], track 1 ends the run.
                if (currentOrderIndex < playlistOrder.size - 1) {
                    playNext()
                } else {
                    // The player is kept, so resume can restart it.
                    _playbackState.value = _playbackState.value.copy(isPlaying = false, progress = 0f)
                }
            }
            RepeatMode.ALL -> playNext()
            RepeatMode.ONE -> {
                val trackIndex = _playbackState.value.currentTrackIndex
                // The track restarts through a fresh player from the beginning.
                playTrack(trackIndex)
            }
        }
    }

    private fun shufflePlaylistOrder() {
        val currentIndex = _playbackState.value.currentTrackIndex
        val indices = playlist.map { it.index }.toMutableList()
        indices.shuffle()

        // If there's a current track, put it first
        if (currentIndex >= 0) {
            // On a list of Int, remove takes the value, not a position, so the current track moves
            // to position 0.
            indices.remove(currentIndex)
            indices.add(0, currentIndex)
        }
        playlistOrder = indices
    }

    fun release() {
        // The published state is left as it was; a later playTrack builds a new player.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
