package com.zalmero.launcher.ui.components

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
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
import kotlin.math.PI
import kotlin.math.sin

/**
 * Persistent falling snow overlay with real-time particle effects.
 * 
 * @param isEnabled Whether the snow overlay is visible
 * @param intensity Snow intensity from 0.0 (light) to 1.0 (heavy)
 * @param modifier Modifier for the canvas
 */
@Composable
fun PersistentSnowOverlay(
    isEnabled: Boolean,
    intensity: Float = 0f,
    modifier: Modifier = Modifier
) {
    /**
     * Returning here skips the remembered list and the transition, so re-enabling starts the
     * animation again from 0.
     */
    if (!isEnabled) return
    
    // Dynamic snowflake count and opacity based on intensity
    val snowflakeCount = (25 + (intensity * 35)).toInt() // 25 to 60 based on intensity
    val baseAlpha = 0.4f + (intensity * 0.3f) // 0.4 to 0.7 opacity based on intensity
    
    /**
     * The list is keyed on the count only. Every property is derived from the index, so a rebuild
     * reproduces the same flakes for the indices that remain.
     */
    val snowflakes = remember(snowflakeCount) {
        List(snowflakeCount) { index ->
            // Deterministic snowflake properties (size 3-7.5, speed 0.5-0.8)
            val pseudoRandom1 = ((index * 37) % 100) / 100f
            // This yields 0.0 to 0.19, which puts startY between -0.1 and -0.29 of the height.
            val pseudoRandom2 = ((index * 13) % 20) / 100f
            val pseudoRandom3 = ((index * 29) % 100) / 100f
            
            // Ranges: speed 0.5 to 0.8, size 3 to 7.5 px, drift 0.02 to 0.06 of the width, and 1.5
            // to 3 sways per loop.
            PersistentSnowflake(
                startX = pseudoRandom1,
                startY = -0.1f - pseudoRandom2,
                speed = 0.5f + (index % 6) * 0.06f, // 0.5-0.8 fall speed
                size = 3f + (index % 4) * 1.5f, // 3-7.5px
                phase = pseudoRandom3,
                driftAmplitude = 0.02f + (index % 5) * 0.01f,
                driftSpeed = 1.5f + (index % 4) * 0.5f,
                useCyan = index % 2 == 0
            )
        }
    }
    
    // Smooth animation loop - faster at higher intensities
    val infiniteTransition = rememberInfiniteTransition(label = "snow")
    /**
     * Progress runs linearly from 0 to 1, then jumps back to 0. Each flake's phase shifts its
     * place in the cycle.
     */
    val animationProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = ((4000 - intensity * 1500) * 2).toInt(), // 8000ms light, 5000ms heavy
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "snowProgress"
    )
    
    /**
     * Composition locals can only be read during composition, not inside the draw lambda, so the
     * theme is captured here.
     */
    val colors = LocalLauncherColors.current
    
    // Pre-compute colors outside the draw lambda to avoid per-frame copy() calls
    // Purple theme: cyan/pink contrast
    val purpleCyanSnow = Color(0xFFE0FFFF).copy(alpha = baseAlpha)
    val purplePinkSnow = Color(0xFFFFE0FF).copy(alpha = baseAlpha)
    val purpleCyanGlow = Color(0xFF00FFFF).copy(alpha = baseAlpha * 0.3f)
    val purplePinkGlow = Color(0xFFFF00FF).copy(alpha = baseAlpha * 0.3f)
    // Zombie theme: gold snow with yellow glow
    val zombieSnow = Color(0xFFFFD700).copy(alpha = baseAlpha)
    val zombieGlow = Color(0xFFFFFF00).copy(alpha = baseAlpha * 0.3f)
    // Inverted theme: blue snow with deeper blue glow
    val invertedSnow = Color(0xFF0094FF).copy(alpha = baseAlpha)
    val invertedGlow = Color(0xFF0033FF).copy(alpha = baseAlpha * 0.3f)
    // Winter theme: white snow with subtle pale green glow
    val winterSnow = Color.White.copy(alpha = baseAlpha)
    val winterGlow = Color(0xFF98FB98).copy(alpha = baseAlpha * 0.4f)
    // Default theme: standard white snow
    val defaultSnow = Color.White.copy(alpha = baseAlpha)
    val defaultGlow = Color(0xFFE0FFFF).copy(alpha = baseAlpha * 0.3f)
    
    val dataChars = remember { listOf("0", "1") }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        val width = size.width
        val height = size.height
        
        // Code Fall theme uses red/green data
        if (colors.isCodeFallTheme || colors.isCodeRedTheme) {
            // The text size is fixed at 42 px regardless of the actual screen density.
            val density = 3f // Approximate density for high-DPI displays
            
            // Determine color based on theme (red for CODERED, green for CODEFALL)
            val codeColor = if (colors.isCodeRedTheme) {
                android.graphics.Color.parseColor("#FF0000")
            } else {
                android.graphics.Color.parseColor("#00FF00")
            }
            
            // Create paint with correct color
            val textPaint = Paint().apply {
                color = codeColor
                textSize = 14f * density
                typeface = Typeface.MONOSPACE
                isAntiAlias = true
                // Using the text color for the shadow makes a 8 px glow around each character.
                setShadowLayer(8f, 0f, 0f, codeColor)
            }
            
            // The Compose canvas is unwrapped to its Android canvas so it can draw with the
            // Android Paint.
            val canvas = drawContext.canvas
            
            // Animate green/red data characters (0s and 1s)
            snowflakes.forEach { flake ->
                val phaseOffset = (animationProgress + flake.phase) % 1f
                // Even the slowest particle (speed 0.5) travels 1.4 heights per loop, so every one
                // crosses the whole screen before disappearing
                val totalTravelDistance = height * 2.8f
                val verticalProgress = phaseOffset * totalTravelDistance * flake.speed
                
                val horizontalDrift = sin((phaseOffset * flake.driftSpeed * PI.toFloat() * 2)) *
                        flake.driftAmplitude * width
                val x = (flake.startX * width) + horizontalDrift
                // Start below the bottom edge and rise upward
                val y = (flake.startY + 0.3f + 1.1f) * height - verticalProgress
                
                // Only draw when visible on screen
                if (x > -20f && x < width + 20f && y > -20f && y < height + 20f) {
                    // The glow dims to 30% whenever this integer is a multiple of 20. Its phase
                    // term steps 100 times per loop, so each flake blinks five short times per
                    // cycle, at points offset by its startX.
                    val glitchCycle = ((flake.startX * 1000) + (phaseOffset * 100)).toInt()
                    val alpha = if (glitchCycle % 20 == 0) 0.3f else 1f
                    
                    // Paint alpha is 0 to 255. For example, a base of 0.4 gives 102, or 30 while
                    // dimmed.
                    textPaint.alpha = (255 * (baseAlpha * alpha)).toInt()
                    
                    // The same even/odd split that chooses cyan draws "0" for even indices and "1"
                    // for odd ones.
                    val charIndex = if (flake.useCyan) 0 else 1
                    val char = dataChars[charIndex]
                    
                    canvas.nativeCanvas.drawText(char, x, y, textPaint)
                }
            }
            // Early return - Code Fall theme handled, exit before snow drawing
            return@Canvas
        }
        
        // Zombie theme: gold snow
        if (colors.isZombieTheme) {
            // Draw gold snowflakes with yellow glow
            snowflakes.forEach { flake ->
                val phaseOffset = (animationProgress + flake.phase) % 1f
                // Even the slowest particle (speed 0.5) travels 1.4 heights per loop, so every one
                // crosses the whole screen before disappearing
                val totalTravelDistance = height * 2.8f
                val verticalProgress = phaseOffset * totalTravelDistance * flake.speed
                
                val horizontalDrift = sin((phaseOffset * flake.driftSpeed * PI.toFloat() * 2)) *
                        flake.driftAmplitude * width
                val x = (flake.startX * width) + horizontalDrift
                // Start below the bottom edge and rise upward
                val y = (flake.startY + 0.3f + 1.1f) * height - verticalProgress
                
                // The 20 px margin keeps partly visible flakes drawn. The largest glow radius is
                // 7.5 * 2 = 15 px, which fits inside it.
                if (x > -20f && x < width + 20f && y > -20f && y < height + 20f) {
                    // Yellow glow layer
                    drawCircle(
                        color = zombieGlow,
                        radius = flake.size * 2f,
                        center = Offset(x, y)
                    )
                    // Gold snowflake
                    drawCircle(
                        color = zombieSnow,
                        radius = flake.size,
                        center = Offset(x, y)
                    )
                }
            }
            // Early return - Zombie theme handled, exit before generic snow drawing
            return@Canvas
        }
        
        // Theme checks run in a fixed order: Code Fall/Code Red, then Zombie, Purple, Inverted,
        // Winter, and finally the default.
        snowflakes.forEach { flake ->
            // Theme-aware snow colors
            val snowColor = when {
                colors.isPurpleTheme && flake.useCyan -> purpleCyanSnow
                colors.isPurpleTheme -> purplePinkSnow
                colors.isInvertedTheme -> invertedSnow
                colors.isWinterTheme -> winterSnow
                else -> defaultSnow
            }
            // Keep these branches in the same order as snowColor so each flake's glow matches its
            // fill.
            val glowColor = when {
                colors.isPurpleTheme && flake.useCyan -> purpleCyanGlow
                colors.isPurpleTheme -> purplePinkGlow
                colors.isInvertedTheme -> invertedGlow
                colors.isWinterTheme -> winterGlow // Subtle pale green glow for winter
                else -> defaultGlow
            }
            
            val phaseOffset = (animationProgress + flake.phase) % 1f
            // Even the slowest flake (speed 0.5) travels 1.4 heights per loop, so every one reaches
            // the bottom before disappearing
            val totalTravelDistance = height * 2.8f
            val verticalProgress = flake.speed * (totalTravelDistance * phaseOffset)
            
            // Horizontal drift (sine wave for gentle swaying motion)
            val horizontalDrift = sin((phaseOffset * flake.driftSpeed * PI.toFloat() * 2)) *
                    flake.driftAmplitude * width
            
            val x = (flake.startX * width) + horizontalDrift
            // Snow falls from startY, 0.1 to 0.29 heights above the top edge. With startY -0.29 and
            // speed 0.5 the progress tops out at 1.4h, so y runs from -0.29h to 1.11h.
            val y = (flake.startY * height) + verticalProgress
            
            // Only draw when visible on screen
            if (x > -20f && x < width + 20f && y > -20f && y < height + 20f) {
                // Soft glow layer (beneath main snowflake)
                    drawCircle(
                        color = glowColor,
                        radius = flake.size * 2f,
                        center = Offset(x, y)
                )
                // Main snowflake
                    drawCircle(
                        color = snowColor,
                        radius = flake.size,
                        center = Offset(x, y)
                )
            }
        }
    }
}
