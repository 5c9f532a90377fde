/*
 * Drives the launcher's audio manager from a grid widget. Each time the screen resumes, the
 * catalogue from musicSync goes to the manager, and its unlocked entries become the visible list.
 * Everything the controls show comes from the manager's playbackState flow, so a button only sends
 * a command and the next state it emits redraws the widget. Shuffle and repeat move both ways: an
 * effect pushes a changed config into the manager, and a button press reads the manager's new
 * value back and stores it with onConfigChange. Seeking and choosing a track go to the caller's
 * callbacks.
 */
package com.zalmero.launcher.ui.components.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.zalmero.launcher.MusicSync
import com.zalmero.launcher.audio.LauncherAudioManager
import com.zalmero.launcher.audio.LauncherTrackInfo
import com.zalmero.launcher.audio.RepeatMode
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

/**
 * Player over ZalmeRo's music: its catalogue is the audio manager's playlist (locked tracks are
 * skipped by the manager), read again each time the launcher comes back to the front; the unlocked
 * tracks are listed, and the controls follow the manager's playback state. Shuffle and repeat
 * start from the widget's config, and the buttons save them into it through [onConfigChange].
 */
@Composable
fun GameMusicPlaylistWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    audioManager: LauncherAudioManager,
    musicSync: MusicSync,
    onSeekTo: (Float) -> Unit,
    onPlayingTrackChange: (Int) -> Unit,
    onConfigChange: (WidgetConfig) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current
    // Collected as Compose state, so each new emission recomposes the title, the buttons, the
    // slider and the highlighted row together.
    val playback by audioManager.playbackState.collectAsState()
    // Starts empty and is filled only by the resume effect below, so until the first resume the
    // title reads as an empty catalogue unless a track is already playing.
    var tracks by remember { mutableStateOf<List<LauncherTrackInfo>>(emptyList()) }
    // A missing config, or one of another widget type, falls back to a default
    // GameMusicPlaylistConfig instead of failing the cast.
    val config = widget.config as? WidgetConfig.GameMusicPlaylistConfig ?: WidgetConfig.GameMusicPlaylistConfig()

    // Runs on every ON_RESUME, and again if musicSync itself changes. The whole catalogue, locked
    // entries included, goes to setPlaylist. Only the filtered copy is kept for the list below.
    LifecycleResumeEffect(musicSync) {
        val catalogue = musicSync.getAvailableTracks()
        audioManager.setPlaylist(catalogue)
        tracks = catalogue.filter { it.isUnlocked }
        // The effect has to end with onPauseOrDispose. Nothing needs undoing on pause, so the
        // block is empty.
        onPauseOrDispose { }
    }
    // The stored repeat mode is RepeatMode's ordinal
    LaunchedEffect(config.shuffle, config.repeatMode) {
        // Runs again whenever either stored value changes. Shuffle is set only when it differs
        // from the manager's, so applying the same config again does not call setShuffle. An
        // ordinal outside RepeatMode.entries, such as -1 or 7, falls back to OFF.
        if (audioManager.playbackState.value.shuffle != config.shuffle) audioManager.setShuffle(config.shuffle)
        audioManager.setRepeatMode(RepeatMode.entries.getOrElse(config.repeatMode) { RepeatMode.OFF })
    }
    // Keyed on isPlaying. While playback runs, progress is refreshed every 500 ms. When it stops,
    // the key change cancels this coroutine, and the loop's own check would end it as well.
    LaunchedEffect(playback.isPlaying) {
        while (playback.isPlaying) {
            audioManager.updateProgress()
            delay(500)
        }
    }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The playing track's name comes first. Without one, the message tells an empty catalogue
        // apart from a stopped player.
        Text(
            text = playback.currentTrack?.displayName ?: if (tracks.isEmpty()) "No ZalmeRo music" else "Not playing",
            color = colors.highlight, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            // Saves the value read back from the manager after the toggle, not the negated local
            // one, so the config holds what the manager actually reports.
            MediaButton(if (playback.shuffle) "⤮" else "→", "Shuffle ${if (playback.shuffle) "on" else "off"}", playback.shuffle, 28.dp) {
                audioManager.setShuffle(!playback.shuffle)
                onConfigChange(config.copy(shuffle = audioManager.playbackState.value.shuffle))
            }
            MediaButton("⏮", "Previous track", size = 28.dp) { audioManager.playPrevious() }
            MediaButton(if (playback.isPlaying) "❚❚" else "▶", if (playback.isPlaying) "Pause music" else "Play music", size = 28.dp) {
                audioManager.togglePlayPause()
            }
            MediaButton("⏭", "Next track", size = 28.dp) { audioManager.playNext() }
            // The glyph and the highlight follow the manager's repeat mode, and the spoken label
            // is the mode's name in lower case.
            MediaButton(
                when (playback.repeatMode) { RepeatMode.OFF -> "↻"; RepeatMode.ALL -> "∞"; RepeatMode.ONE -> "1" },
                "Repeat ${playback.repeatMode.name.lowercase()}", playback.repeatMode != RepeatMode.OFF, 28.dp
            ) {
                audioManager.cycleRepeatMode()
                // Stored as the ordinal that the effect above turns back into a RepeatMode, so
                // reordering RepeatMode's entries would change what saved configs mean.
                onConfigChange(config.copy(repeatMode = audioManager.playbackState.value.repeatMode.ordinal))
            }
        }
        // The slider's default range is 0 to 1, which matches progress as a fraction. A drag
        // passes the raw fraction to onSeekTo and does not go through the manager here.
        Slider(
            value = playback.progress,
            onValueChange = onSeekTo,
            modifier = Modifier.height(20.dp).semantics { contentDescription = "Track position" },
            colors = SliderDefaults.colors(thumbColor = colors.accent, activeTrackColor = colors.accent)
        )
        // weight(1f) gives the list whatever height the title, buttons and slider leave, and that
        // area scrolls on its own.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            tracks.forEach { track ->
                val current = track.index == playback.currentTrackIndex
                // The highlight and the click both use the track's own index, which can differ
                // from its position in this filtered list.
                Text(
                    text = track.displayName,
                    color = if (current) colors.accent else colors.textPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth().clickable { onPlayingTrackChange(track.index) }.padding(vertical = 2.dp)
                )
            }
        }
    }
}
