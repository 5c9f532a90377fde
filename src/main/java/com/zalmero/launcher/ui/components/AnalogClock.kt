/*
 * Draws a clock face on a Canvas from a Calendar snapshot held in Compose state. A coroutine
 * started once replaces that snapshot at each whole second, which recomposes and redraws the face,
 * ticks and hands.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Round clock face with hour, minute and optional second hands. It keeps its own time,
 * ticking every second.
 */
@Composable
fun AnalogClock(
    size: Dp,
    modifier: Modifier = Modifier,
    showSeconds: Boolean = true
) {
    val colors = LocalLauncherColors.current
    var now by remember { mutableStateOf(Calendar.getInstance()) }
    LaunchedEffect(Unit) {
        while (true) {
            // Sleeps only until the next whole second, so ticks stay on the boundary: at 12,345 ms
            // the remainder 345 gives a 655 ms wait.
            delay(1000L - System.currentTimeMillis() % 1000L)
            now = Calendar.getInstance()
        }
    }
    // HOUR is the 12-hour field, 0 to 11, which is why the description below shows 0 as 12.
    val hour = now.get(Calendar.HOUR)
    val minute = now.get(Calendar.MINUTE)
    val second = now.get(Calendar.SECOND)

    Canvas(
        modifier = modifier
            .size(size)
            .semantics { contentDescription = "Analog clock %d:%02d".format(if (hour == 0) 12 else hour, minute) }
    ) {
        val radius = this.size.minDimension / 2f
        val c = center
        drawCircle(colors.backgroundMedium, radius, c)
        drawCircle(colors.accent, radius, c, style = Stroke(width = radius * 0.06f))
        for (i in 0 until 12) {
            // Angles run clockwise from twelve o'clock. x uses sin and y subtracts cos because
            // screen y grows downward, and the 12 ticks are PI/6, or 30 degrees, apart.
            val a = i * PI / 6
            val outer = Offset(c.x + (radius * 0.9f) * sin(a).toFloat(), c.y - (radius * 0.9f) * cos(a).toFloat())
            val inner = Offset(c.x + (radius * 0.78f) * sin(a).toFloat(), c.y - (radius * 0.78f) * cos(a).toFloat())
            drawLine(colors.textSecondary, inner, outer, strokeWidth = radius * 0.04f)
        }
        fun hand(turns: Double, length: Float, width: Float, color: androidx.compose.ui.graphics.Color) {
            val a = turns * 2 * PI
            drawLine(
                color, c,
                Offset(c.x + length * sin(a).toFloat(), c.y - length * cos(a).toFloat()),
                strokeWidth = width, cap = StrokeCap.Round
            )
        }
        // The hour hand advances with the minutes: 3:30 gives (3 + 0.5) / 12 = 0.29 turns, or 105
        // degrees, halfway between 3 and 4.
        hand((hour + minute / 60.0) / 12.0, radius * 0.5f, radius * 0.08f, colors.textPrimary)
        hand((minute + second / 60.0) / 60.0, radius * 0.75f, radius * 0.05f, colors.textPrimary)
        if (showSeconds) hand(second / 60.0, radius * 0.85f, radius * 0.02f, colors.highlight)
        // Drawn last so the hub covers the point where all the hands start.
        drawCircle(colors.highlight, radius * 0.06f, c)
    }
}
