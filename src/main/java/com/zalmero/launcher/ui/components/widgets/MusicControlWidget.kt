/*
 * Mirrors whatever media session is active on the device and controls it remotely. A loop running
 * once a second re-reads the first active session through the notification listener's component,
 * turns its metadata and playback state into NowPlayingData, and pulls album art. The composable
 * then picks a layout from the widget's grid span and width, and places a shared title block and a
 * shared button row in it. Commands go straight to the session's transport controls, so the widget
 * keeps no playback state beyond the last poll. With no notification access or no session, the
 * display falls back to NowPlayingData's defaults and the buttons do nothing.
 */
package com.zalmero.launcher.ui.components.widgets

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.service.NotificationListener
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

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

/**
 * Separate type from CompactMediaIcon despite the same values; the two are not interchangeable.
 */
private enum class MediaControlIcon {
    /**
     * Only the constant names are used, lower-cased into the buttons' spoken labels, so renaming a
     * constant changes what screen readers announce.
     */
    PREVIOUS,
    NEXT
}

/**
 * What the device is playing, from the active media sessions the notification listener may read,
 * with previous, play/pause and next sent to that session.
 */
@Composable
fun MusicControlWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val colors = LocalLauncherColors.current
    val config = widget.config as? WidgetConfig.MusicControlConfig ?: WidgetConfig.MusicControlConfig()
    // Held in state so that each poll can switch to whichever session is now first. The two values
    // below are recomputed from it in the same pass.
    var controller by remember { mutableStateOf<MediaController?>(null) }
    var nowPlaying by remember { mutableStateOf(NowPlayingData()) }
    var albumArt by remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on Unit, so it starts once each time the widget enters composition and polls until the
    // widget leaves, which cancels the delay. A new session or track therefore shows up within
    // about a second.
    LaunchedEffect(Unit) {
        while (true) {
            controller = activeController(context)
            nowPlaying = controller?.let { nowPlayingOf(it) } ?: NowPlayingData()
            // Prefers the album-art bitmap and falls back to the general art key. It is null when
            // the session sends neither.
            albumArt = controller?.metadata?.let {
                it.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) ?: it.getBitmap(MediaMetadata.METADATA_KEY_ART)
            }
            delay(1000)
        }
    }

    // Checked from top to bottom, so height wins over width: 3 or more rows is EXTRA_TALL whatever
    // the columns. Examples: 2 rows by 3 columns is WIDE_TALL. 1 row by 3 columns is
    // WIDE_HORIZONTAL even at 100dp wide, because the span check comes before the width check. 1
    // row by 2 columns at 100dp is TINY.
    val layout = when {
        widget.position.rowSpan >= 3 -> MusicLayoutType.EXTRA_TALL
        widget.position.rowSpan == 2 && widget.position.columnSpan >= 3 -> MusicLayoutType.WIDE_TALL
        widget.position.rowSpan == 2 -> MusicLayoutType.SQUARE
        widget.position.columnSpan >= 3 -> MusicLayoutType.WIDE_HORIZONTAL
        width < 120.dp -> MusicLayoutType.TINY
        else -> MusicLayoutType.SMALL_HORIZONTAL
    }
    // Taken from the controller found by the latest poll. It is null without a session, and every
    // button then calls nothing.
    val controls = controller?.transportControls
    // Built once here and called by both layout branches, so the row and column layouts share the
    // same buttons. TINY keeps only play/pause.
    val buttons: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (layout != MusicLayoutType.TINY) {
                MediaButton("⏮", MediaControlIcon.PREVIOUS.name.lowercase()) { controls?.skipToPrevious() }
            }
            MediaButton(if (nowPlaying.isPlaying) "❚❚" else "▶", if (nowPlaying.isPlaying) "pause" else "play") {
                // Chooses pause or play from the last polled state rather than asking the session
                // at the moment of the tap.
                if (nowPlaying.isPlaying) controls?.pause() else controls?.play()
            }
            if (layout != MusicLayoutType.TINY) {
                MediaButton("⏭", MediaControlIcon.NEXT.name.lowercase()) { controls?.skipToNext() }
            }
        }
    }
    // Called inside a Column in both layouts, so the art, title, artist and album always stack
    // vertically.
    val title: @Composable () -> Unit = {
        // With showAlbumArt, the session's album art, or else its album's name
        val art = albumArt
        if (config.showAlbumArt && art != null) {
            Image(art.asImageBitmap(), contentDescription = "Album art", modifier = Modifier.size(40.dp).clip(RoundedCornerShape(6.dp)))
        }
        Text(
            text = nowPlaying.title,
            color = colors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (nowPlaying.artist.isNotEmpty() && layout != MusicLayoutType.TINY) {
            // The artist line is dropped in TINY to save space.
            Text(nowPlaying.artist, color = colors.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (config.showAlbumArt && art == null && nowPlaying.album.isNotEmpty()) {
            Text(nowPlaying.album, color = colors.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }

    when (layout) {
        // The three one-row layouts put the title beside the buttons. weight(1f) gives the title
        // the leftover width, where it ellipsizes, while the buttons keep their size.
        MusicLayoutType.TINY, MusicLayoutType.SMALL_HORIZONTAL, MusicLayoutType.WIDE_HORIZONTAL -> Row(
            modifier = modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) { title() }
            buttons()
        }
        else -> Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            title()
            // Progress appears only in the column layouts: always in EXTRA_TALL, and in the others
            // only when the config asks for it.
            if (config.showProgress || layout == MusicLayoutType.EXTRA_TALL) {
                LinearProgressIndicator(
                    progress = { nowPlaying.progress },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = colors.accent,
                    trackColor = colors.gridBorder
                )
            }
            buttons()
        }
    }
}

/** A round player button showing [glyph], announced as [description]; [active] lights it up. */
@Composable
internal fun MediaButton(glyph: String, description: String, active: Boolean = false, size: Dp = 36.dp, onClick: () -> Unit) {
    val colors = LocalLauncherColors.current
    // Modifier order matters here. clip comes before background and clickable, so the fill and the
    // ripple both stay inside the circle. semantics supplies the label that screen readers
    // announce and that UI tests can match by content description.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (active) colors.accent.copy(alpha = 0.4f) else colors.dataBar)
            .clickable(onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        Text(glyph, color = colors.textPrimary, fontSize = 14.sp)
    }
}

/** The first active session, or null without notification access or with none playing. */
private fun activeController(context: Context): MediaController? = try {
    val manager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    // getActiveSessions needs this component to be an enabled notification listener. Without that
    // access Android throws SecurityException, which is caught below. The first entry of the list
    // the system returns is used as it is.
    manager.getActiveSessions(ComponentName(context, NotificationListener::class.java)).firstOrNull()
} catch (e: SecurityException) {
    null
}

/**
 * Missing metadata gives the title Unknown and an empty artist and album. Missing state gives
 * position 0 and not playing. Progress is position over duration, clamped to 0..1: 90000 of 180000
 * ms gives 0.5, a position past the end gives 1, and a zero or absent duration gives 0 instead of
 * a division by zero.
 */
private fun nowPlayingOf(controller: MediaController): NowPlayingData {
    val metadata = controller.metadata
    // Any state other than STATE_PLAYING, buffering included, counts as not playing and shows the
    // play glyph.
    val state = controller.playbackState
    val duration = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
    val position = state?.position ?: 0L
    return NowPlayingData(
        title = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE) ?: "Unknown",
        artist = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: "",
        album = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM) ?: "",
        isPlaying = state?.state == PlaybackState.STATE_PLAYING,
        progress = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f,
        duration = duration,
        position = position
    )
}
