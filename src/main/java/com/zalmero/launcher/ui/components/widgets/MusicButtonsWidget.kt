/*
 * Shows media controls inside a launcher grid cell. A loop polls the audio service about once a
 * second and stores whether music is active; that flag picks the play or pause glyph. A one-column
 * widget shows only the play/pause button, and any wider span adds previous and next buttons. Each
 * tap sends a media key press through the audio service to whichever player takes it. All glyphs
 * are drawn on a Canvas as fractions of its size, so they scale with the button.
 */
package com.zalmero.launcher.ui.components.widgets

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

@Composable
fun MusicButtonsWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier
) {
    // The same context serves the polling loop and every click handler, so both reach the same
    // audio service.
    val context = LocalContext.current
    
    // Music state
    var isPlaying by remember { mutableStateOf(false) }
    
    // Check playback state periodically
    LaunchedEffect(Unit) {
        while (true) {
            isPlaying = isMediaPlaying(context)
            delay(1000)
        }
    }
    
    // Only a span of exactly 1 gets the compact layout; every other value, including 0, gets the
    // three-button row.
    val isSmall = widget.position.columnSpan == 1
    
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        if (isSmall) {
            // Small widget: just play/pause button
            CompactPlayPauseButton(
                isPlaying = isPlaying,
                size = 56.dp,
                onClick = { togglePlayPause(context) }
            )
        } else {
            // Wide widget: prev, play/pause, next
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Previous
                CompactMediaButton(
                    icon = CompactMediaIcon.PREVIOUS,
                    size = 44.dp,
                    onClick = { sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS) }
                )
                
                // Play/Pause (larger)
                CompactPlayPauseButton(
                    isPlaying = isPlaying,
                    size = 56.dp,
                    onClick = { togglePlayPause(context) }
                )
                
                // Next
                CompactMediaButton(
                    icon = CompactMediaIcon.NEXT,
                    size = 44.dp,
                    onClick = { sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT) }
                )
            }
        }
    }
}

@Composable
private fun CompactPlayPauseButton(
    isPlaying: Boolean,
    size: Dp,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    val accentColor = colors.accent
    
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(accentColor.copy(alpha = 0.2f))
            .border(2.dp, accentColor, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The glyph canvas is half the button, so a 56dp button draws its icon in a 28dp square.
        Canvas(modifier = Modifier.size(size * 0.5f)) {
            if (isPlaying) {
                // Pause icon
                val barWidth = this.size.width * 0.25f
                val barHeight = this.size.height * 0.7f
                // This centres the bars vertically: with bars at 70% of the height, startY is 15%.
                // On a 28px canvas the bars are 19.6px tall and start at 4.2px.
                val startY = (this.size.height - barHeight) / 2
                
                drawRect(
                    color = accentColor,
                    topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.2f, startY),
                    size = androidx.compose.ui.geometry.Size(barWidth, barHeight)
                )
                drawRect(
                    color = accentColor,
                    topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.55f, startY),
                    size = androidx.compose.ui.geometry.Size(barWidth, barHeight)
                )
            } else {
                // Play icon
                val trianglePath = Path().apply {
                    // The triangle has vertices (25%,15%), (85%,50%) and (25%,85%), so it points
                    // right. It sits slightly right of centre, which balances its visual weight.
                    moveTo(this@Canvas.size.width * 0.25f, this@Canvas.size.height * 0.15f)
                    lineTo(this@Canvas.size.width * 0.85f, this@Canvas.size.height * 0.5f)
                    lineTo(this@Canvas.size.width * 0.25f, this@Canvas.size.height * 0.85f)
                    close()
                }
                drawPath(path = trianglePath, color = accentColor)
            }
        }
    }
}

@Composable
private fun CompactMediaButton(
    icon: CompactMediaIcon,
    size: Dp,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    val iconColor = colors.textPrimary
    
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(colors.dataBar)
            .border(1.dp, colors.gridBorder, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(size * 0.5f)) {
            when (icon) {
                CompactMediaIcon.PREVIOUS -> {
                    // Bar
                    val barWidth = this.size.width * 0.12f
                    drawRect(
                        color = iconColor,
                        topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.1f, this.size.height * 0.2f),
                        size = androidx.compose.ui.geometry.Size(barWidth, this.size.height * 0.6f)
                    )
                    // Triangle
                    val path = Path().apply {
                        moveTo(this@Canvas.size.width * 0.9f, this@Canvas.size.height * 0.2f)
                        lineTo(this@Canvas.size.width * 0.3f, this@Canvas.size.height * 0.5f)
                        lineTo(this@Canvas.size.width * 0.9f, this@Canvas.size.height * 0.8f)
                        close()
                    }
                    drawPath(path = path, color = iconColor)
                }
                CompactMediaIcon.NEXT -> {
                    // Triangle
                    val path = Path().apply {
                        // This mirrors the previous glyph: the triangle runs from 10% to its tip
                        // at 70%, and the bar spans 78% to 90%.
                        moveTo(this@Canvas.size.width * 0.1f, this@Canvas.size.height * 0.2f)
                        lineTo(this@Canvas.size.width * 0.7f, this@Canvas.size.height * 0.5f)
                        lineTo(this@Canvas.size.width * 0.1f, this@Canvas.size.height * 0.8f)
                        close()
                    }
                    drawPath(path = path, color = iconColor)
                    // Bar
                    val barWidth = this.size.width * 0.12f
                    drawRect(
                        color = iconColor,
                        topLeft = androidx.compose.ui.geometry.Offset(this.size.width * 0.78f, this.size.height * 0.2f),
                        size = androidx.compose.ui.geometry.Size(barWidth, this.size.height * 0.6f)
                    )
                }
            }
        }
    }
}

/**
 * Only the side buttons use these values; play/pause has its own composable because its glyph
 * depends on playback state.
 */
private enum class CompactMediaIcon {
    PREVIOUS, NEXT
}

/**
 * isMusicActive reports whether any music stream is active on the device, not whether a particular
 * app is playing. Any exception yields false, which shows the play glyph.
 */
private fun isMediaPlaying(context: Context): Boolean {
    return try {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.isMusicActive
    } catch (e: Exception) {
        false
    }
}

/**
 * This sends the single PLAY_PAUSE key rather than choosing play or pause from isPlaying. The
 * receiving player decides the toggle, so a stale isPlaying cannot send the wrong command.
 */
private fun togglePlayPause(context: Context) {
    sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
}

/**
 * A down event followed by an up event forms one complete key press. Receivers that act on release
 * would ignore a down-only event. Any exception is swallowed, so a failed tap simply does nothing
 * and the UI is unchanged.
 */
private fun sendMediaKey(context: Context, keyCode: Int) {
    try {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val downEvent = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        audioManager.dispatchMediaKeyEvent(downEvent)
        val upEvent = KeyEvent(KeyEvent.ACTION_UP, keyCode)
        audioManager.dispatchMediaKeyEvent(upEvent)
    } catch (e: Exception) {
        // Handle error silently
    }
}
