/*
 * Wraps icon content in a fixed-size, centred box that can paint a glow of stacked translucent
 * circles behind it and can clip it to a framed shape. The shape comes from the icon shape mode.
 * The glow colour comes from theme flags on the current launcher colours. The shape's frame is a
 * vertical gradient fill plus a one-dp border.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.ui.theme.LocalLauncherColors

@Composable
fun StyledIconBackground(
    shapeMode: IconShapeMode,
    glowEnabled: Boolean,
    size: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val colors = LocalLauncherColors.current
    
    // NONE yields null, which skips the clip, gradient and border so the content draws unframed.
    // The rounded-square corner radius scales with size: a 48.dp icon gets about 10.56.dp corners.
    val shape: Shape? = when (shapeMode) {
        IconShapeMode.NONE -> null
        IconShapeMode.ROUNDED_SQUARE -> RoundedCornerShape(size * 0.22f)
        IconShapeMode.CIRCLE -> CircleShape
        IconShapeMode.SQUIRCLE -> SquircleShape
        IconShapeMode.TEARDROP -> TeardropShape
        IconShapeMode.HEXAGON -> HexagonShape
    }
    
    // Get theme-specific glow color - uses theme's accent/highlight colors
    val glowColor = when {
        // Flags are checked in order, so the first true one decides the colour; any theme with no
        // flag set falls back to accent.
        colors.isCodeRedTheme -> colors.highlight
        colors.isCodeFallTheme -> colors.highlight
        colors.isPurpleTheme -> colors.accent
        colors.isZombieTheme -> colors.highlight
        colors.isWinterTheme -> colors.accent
        colors.isInvertedTheme -> colors.highlight
        else -> colors.accent
    }
    
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (glowEnabled) {
                    // This modifier comes before the clip in the chain, so the glow is not clipped
                    // by the shape. With a 48 px box, the outer radius is 43.2 px against a
                    // half-width of 24 px, so it spills past the box. Circles are drawn largest
                    // and faintest first, so each smaller, more opaque one stacks on top. The last
                    // one exactly fills the box's inscribed circle.
                    Modifier.drawBehind {
                        // Draw theme-colored multi-layer glow effect
                        val center = Offset(this.size.width / 2, this.size.height / 2)
                        drawCircle(
                            color = glowColor.copy(alpha = 0.3f),
                            radius = this.size.minDimension * 0.9f,
                            center = center
                        )
                        drawCircle(
                            color = glowColor.copy(alpha = 0.5f),
                            radius = this.size.minDimension * 0.75f,
                            center = center
                        )
                        drawCircle(
                            color = glowColor.copy(alpha = 0.8f),
                            radius = this.size.minDimension * 0.6f,
                            center = center
                        )
                        drawCircle(
                            color = glowColor,
                            radius = this.size.minDimension * 0.5f,
                            center = center
                        )
                    }
                } else Modifier
            )
            .then(
                if (shape != null) {
                    // Clipping before the background keeps the gradient inside the shape. The
                    // border reuses the same shape so its outline matches. The gradient runs from
                    // gridCell at the top to backgroundDark at the bottom.
                    Modifier
                        .clip(shape)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    colors.gridCell,
                                    colors.backgroundDark
                                )
                            )
                        )
                        .border(1.dp, colors.gridBorder, shape)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Content is centred and, when a shape is set, clipped to it.
        content()
    }
}
