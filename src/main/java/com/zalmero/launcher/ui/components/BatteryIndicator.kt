/*
 * Shows battery status as a bold monospace percentage label, with a "+" while charging, followed
 * by a battery icon drawn on a canvas. The fill color is picked once from the launcher theme and
 * the charge level, then the canvas uses it. The canvas draws the outline, then the tip, then a
 * fill sized to the level, then, when charging, a bolt on top. The scale factor enlarges the font
 * and canvas size, but not the stroke and inset sizes.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalmero.launcher.ui.theme.LocalLauncherColors

@Composable
fun BatteryIndicator(
    level: Int,
    isCharging: Boolean,
    scale: Float = 1f,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current
    // Charging overrides the level checks, so level 15 while charging gets highlight. Otherwise
    // 0–20 is red, 21–50 is accent and anything above is highlight, so level 35 uncharged gets
    // accent.
    val batteryColor = when {
        isCharging -> colors.highlight
        level <= 20 -> Color(0xFFFF4444)
        level <= 50 -> colors.accent
        else -> colors.highlight
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Battery percentage text
        Text(
            text = "$level%${if (isCharging) "+" else ""}",
            color = colors.textPrimary,
            fontSize = (11 * scale).sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(end = 4.dp)
        )

        // Battery icon
        Canvas(
            modifier = Modifier
                .width((24 * scale).dp)
                .height((12 * scale).dp)
        ) {
            // These stay in fixed dp while the canvas grows with scale. At scale 2 the canvas is
            // 48x24dp but the border is still 1.5dp thick.
            val strokeWidth = 1.5.dp.toPx()
            val cornerRadius = 2.dp.toPx()
            val tipWidth = 3.dp.toPx()
            val tipHeight = 6.dp.toPx()

            // The tip is carved out of the canvas width. At scale 1 the body is 21dp wide and 12dp
            // tall.
            val bodyWidth = size.width - tipWidth
            val bodyHeight = size.height

            // Outer border
            drawRoundRect(
                color = colors.textPrimary,
                topLeft = Offset(0f, 0f),
                size = Size(bodyWidth, bodyHeight),
                cornerRadius = CornerRadius(cornerRadius),
                style = Stroke(width = strokeWidth)
            )

            // Battery tip
            val tipY = (bodyHeight - tipHeight) / 2f
            // The tip starts half a stroke left of the body's right edge, so it overlaps the
            // border line and leaves no visible gap.
            drawRoundRect(
                color = colors.textPrimary,
                topLeft = Offset(bodyWidth - strokeWidth / 2f, tipY),
                size = Size(tipWidth, tipHeight),
                cornerRadius = CornerRadius(cornerRadius / 2f)
            )

            // Fill level
            val fillPadding = strokeWidth + 2.dp.toPx()
            // The fill is inset by the stroke plus 2dp on every side. At scale 1 fillPadding is
            // 3.5dp, so the full fill is 14dp wide and 5dp tall.
            val fillMaxWidth = bodyWidth - fillPadding * 2f
            // The width is proportional to level. Level 50 at scale 1 gives 7dp.
            val fillWidth = fillMaxWidth * (level / 100f)
            val fillHeight = bodyHeight - fillPadding * 2f

            // At level 0 the width is zero, so no fill rectangle is drawn.
            if (fillWidth > 0f) {
                drawRoundRect(
                    color = batteryColor,
                    topLeft = Offset(fillPadding, fillPadding),
                    size = Size(fillWidth, fillHeight),
                    cornerRadius = CornerRadius(cornerRadius / 2f)
                )
            }

            // Charging bolt
            if (isCharging) {
                // The points trace two triangles meeting at the centre: top, left, centre, bottom,
                // right, centre. At scale 1 boltSize is 4.8dp. The bolt uses the dark background
                // color so it stands out against the fill.
                val boltPath = Path()
                val cx = bodyWidth / 2f
                val cy = bodyHeight / 2f
                val boltSize = bodyHeight * 0.4f

                boltPath.moveTo(cx, cy - boltSize)
                boltPath.lineTo(cx - boltSize * 0.5f, cy)
                boltPath.lineTo(cx, cy)
                boltPath.lineTo(cx, cy + boltSize)
                boltPath.lineTo(cx + boltSize * 0.5f, cy)
                boltPath.lineTo(cx, cy)
                boltPath.close()

                drawPath(
                    path = boltPath,
                    color = colors.backgroundDark
                )
            }
        }
    }
}
