package com.zalmero.launcher.ui.components

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Persistent drizzle effect overlay - always visible when enabled
 * @param isEnabled Whether the drizzle is enabled
 * @param intensity Rain intensity from 0.0 to 1.0 (0 = light drizzle, 1 = heavy rain)
 */
@Composable
fun PersistentDrizzleOverlay(
    isEnabled: Boolean,
    intensity: Float = 0f,
    modifier: Modifier = Modifier
) {
    // Returning before any remember or transition means that while disabled no drop list or
    // animation state is kept; re-enabling rebuilds both and the fall restarts from zero.
    if (!isEnabled) return
    
    // More rain drops at higher intensity - from 30 (very light) to 80 (very heavy)
    val dropCount = (30 + (intensity * 50)).toInt()
    
    // Wind angle increases with intensity - from 10° (light) to 35° (very heavy)
    val windAngle = 10f + (intensity * 25f)
    
    // Rain alpha increases with intensity - from 0.25 (light) to 0.5 (very heavy)
    val rainAlpha = 0.25f + (intensity * 0.25f)
    
    // Animation duration decreases with intensity (faster fall for heavy rain)
    val animDuration = ((2500 - intensity * 1000) * 1.6f).toInt() // 4000ms (light) to 2400ms (heavy)
    
    // Generate persistent rain drops - regenerate when dropCount changes
    val rainDrops = remember(dropCount) {
        // Drops depend only on index, so raising dropCount keeps the first drops where they were.
        // Index 3 gives startX 1.23, startY -0.27, speed 0.94 and phase 0.93; startX spans 0 to
        // 1.29 so wind can carry right-hand drops onto the screen.
        List(dropCount) { index ->
            PersistentRaindrop(
                startX = (index * 41 % 130) / 100f, // Spread beyond screen for wind offset
                startY = -0.1f - (index * 17 % 20) / 100f, // Start above screen
                speed = 0.7f + (index % 7) * 0.08f, // Speed variation
                length = 40f + (index % 4) * 16f, // Length variation (40-64)
                phase = (index * 31 % 100) / 100f, // Phase offset for staggered start
                useCyan = index % 2 == 0 // Alternate between colors
            )
        }
    }
    
    // Continuous fall animation
    val infiniteTransition = rememberInfiniteTransition(label = "rain")
    
    // One shared progress drives every drop. At intensity 0.5 the cycle is 3200 ms with 55 drops.
    val fallProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = animDuration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rainProgress"
    )
    
    // Calculate wind offset
    val windRadians = Math.toRadians(windAngle.toDouble()).toFloat()
    
    // Get current theme colors
    val colors = LocalLauncherColors.current
    
    // Drizzle colors based on theme - alpha increases with intensity
    val rainColorCyan = Color(0xFF00FFFF).copy(alpha = rainAlpha) // Purple theme - cyan
    val rainColorPink = Color(0xFFFF00FF).copy(alpha = rainAlpha) // Purple theme - pink
    val rainColorRed = Color(0xFFCC0000).copy(alpha = rainAlpha) // Zombie theme - red rain
    val rainColorNeon = Color(0xFF0094FF).copy(alpha = rainAlpha) // Inverted theme - blue
    val rainColorWinter = Color(0xFFB0E0E6).copy(alpha = rainAlpha) // Winter theme - icy blue
    val rainColorBlue = Color(0xFFADD8E6).copy(alpha = rainAlpha) // Default blue
    
    // Matrix characters for code theme
    val matrixChars = remember {
        listOf("0", "1", "ア", "イ", "ウ", "エ", "オ", "カ", "キ", "ク", "ケ", "コ", "サ", "シ", "ス", "セ", "ソ", "タ", "チ", "ツ", "テ", "ト", "ナ", "ニ")
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        
        // Matrix code rain effect for code_fall and code_red themes
        if (colors.isCodeFallTheme || colors.isCodeRedTheme) {
            val textSize = 16f * 3f // 16sp converted to pixels (3x for density)
            val codeColor = if (colors.isCodeRedTheme) "#FF0000" else "#00FF00"
            val codeColorDim = if (colors.isCodeRedTheme) "#AA0000" else "#00AA00"
            
            // Paint for matrix characters
            val paint = Paint().apply {
                color = android.graphics.Color.parseColor(codeColor)
                this.textSize = textSize
                typeface = Typeface.MONOSPACE
                isAntiAlias = true
                setShadowLayer(8f, 0f, 0f, android.graphics.Color.parseColor(codeColor))
            }
            
            val paintDim = Paint().apply {
                color = android.graphics.Color.parseColor(codeColorDim)
                this.textSize = textSize
                typeface = Typeface.MONOSPACE
                isAntiAlias = true
            }
            
            val charHeight = textSize * 1.2f
            val streamLength = 8
            val canvas = drawContext.canvas
            
            rainDrops.forEach { drop ->
                // Calculate vertical progress only (no wind offset for code theme)
                val totalProgress = (fallProgress + drop.phase) % 1f
                // Phase wraps progress into [0, 1), then speed scales it. Even the slowest drop
                // (speed 0.7) falls 1.68 heights per loop, so every stream reaches the bottom.
                val yProgress = totalProgress * drop.speed
                
                val baseX = drop.startX * w
                val fallDistance = yProgress * h * 2.4f
                val topY = drop.startY * h + fallDistance
                
                // Skip if stream is off-screen
                if (baseX <= -20f || baseX >= w + 20 || topY <= -charHeight * streamLength || topY >= h + 50) return@forEach
                
                // Draw the trailing characters (dimmer)
                for (i in 1 until streamLength) {
                    // Trail alpha fades linearly with distance from the head: i = 1 gets 7/8 of
                    // rainAlpha and i = 7 gets 1/8.
                    val charAlpha = (1f - i.toFloat() / streamLength) * rainAlpha
                    val charY = topY - i * charHeight
                    
                    // charY is a text baseline, so characters are drawn only when their baseline
                    // is inside the canvas.
                    if (charY > 0 && charY < h) {
                        paintDim.alpha = (charAlpha * 255).toInt()
                        // The glyph depends only on the drop and its slot, never on time. For
                        // startX 0.41, slot i uses index (41 + i) % 24.
                        val charIndex = ((drop.startX * 100).toInt() + i) % matrixChars.size
                        canvas.nativeCanvas.drawText(matrixChars[charIndex], baseX, charY, paintDim)
                    }
                }
                
                // Draw the leading character (brightest)
                if (topY > 0 && topY < h) {
                    // Setting alpha after color replaces the fully opaque alpha from the hex
                    // string. A rainAlpha of 0.25 gives 63.
                    paint.alpha = (rainAlpha * 255).toInt()
                    val leadCharIndex = ((drop.startX * 100).toInt()) % matrixChars.size
                    canvas.nativeCanvas.drawText(matrixChars[leadCharIndex], baseX, topY, paint)
                }
            }
        } else {
            // Standard rain drops for other themes
            rainDrops.forEach { drop ->
                // Choose color based on theme
                val rainColor = when {
                    // Purple is tested first, so it wins if several theme checks are true. Only
                    // purple uses the per-drop colour flag.
                    colors.isPurpleTheme -> if (drop.useCyan) rainColorCyan else rainColorPink
                    colors.isZombieTheme -> rainColorRed
                    colors.isInvertedTheme -> rainColorNeon
                    colors.isWinterTheme -> rainColorWinter
                    else -> rainColorBlue
                }
                
                // Calculate fall position with continuous loop
                val totalProgress = (fallProgress + drop.phase) % 1f
                val yProgress = totalProgress * drop.speed
                
                // Calculate X with wind sway
                val baseX = drop.startX * w
                // Wind shifts drops left as they fall. At 10° with yProgress 1, the offset is
                // about 0.42 h.
                val windOffset = sin(windRadians) * yProgress * h * 2.4f
                val currentX = baseX - windOffset
                
                // Calculate Y: even the slowest drop (speed 0.7) at the steepest wind (35°) falls
                // 1.38 heights per loop, so every drop reaches the bottom
                val currentY = drop.startY * h + cos(windRadians) * yProgress * h * 2.4f
                
                // Skip if off-screen
                if (currentX <= -50f || currentX >= w + 50f || currentY <= -50f || currentY >= h + 50f) return@forEach
                
                // For zombie theme, make rain drops thicker and longer
                val lengthMultiplier = if (colors.isZombieTheme) 4f else 1f
                val adjustedLength = drop.length * lengthMultiplier
                // Zombie drops are four times longer (160 to 256 px) and 24 px wide; other themes
                // use 6 px.
                val adjustedWidth = lengthMultiplier * 6f
                
                // Draw rain drop as a short line (like real rain)
                val endX = currentX - sin(windRadians) * adjustedLength
                // The streak trails down and to the left from its head, along the same angle the
                // drop moves.
                val endY = currentY + cos(windRadians) * adjustedLength
                
                drawLine(
                    color = rainColor,
                    start = Offset(currentX, currentY),
                    end = Offset(endX, endY),
                    strokeWidth = adjustedWidth
                )
            }
        }
    }
}

/**
 * Persistent raindrop data class - internal to PersistentDrizzleOverlay
 */
private data class PersistentRaindrop(
    val startX: Float,    // Starting X position (0-1.3, can exceed 1 for wind offset)
    val startY: Float,    // Starting Y position (negative = above screen)
    val speed: Float,     // Fall speed multiplier
    val length: Float,    // Raindrop line length
    val phase: Float,     // Phase offset (0-1) for staggered animation
    val useCyan: Boolean = true  // Which color variant to use
)
