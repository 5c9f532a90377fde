package com.zalmero.launcher.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.zalmero.launcher.ui.theme.LocalLauncherColors

import kotlinx.coroutines.delay

/**
 * Animated ZalmeRo icon that cycles through weather icons (every 2 seconds by default).
 * Replaces the weather icon with a fade animation to show variety.
 */
@Composable
fun AnimatedZalmeRoIcon(
    size: Dp,
    modifier: Modifier = Modifier,
    cycleDuration: Long = 2000L, // Duration between icon changes
    fadeDuration: Int = 800 // Fade animation duration
) {
    val colors = LocalLauncherColors.current

    // Themed weather icons matching each theme
    val themedIcons = getThemedWeatherIcons()

    // The index survives recomposition but restarts at 0 when the icon re-enters composition.
    var currentIndex by remember { mutableIntStateOf(0) }

    // Auto-cycle through icons
    LaunchedEffect(Unit) {
        // Keyed on Unit, this loop starts once, so a later change to cycleDuration is not picked
        // up. It is cancelled when the icon leaves composition.
        while (true) {
            delay(cycleDuration)
            // Every icon list has seven entries, so the modulo keeps the index in 0..6 and wraps
            // from the last icon back to the first, even after a theme switch.
            currentIndex = (currentIndex + 1) % themedIcons.size
        }
    }

    // The glow uses this colour, so it switches at once each cycle while the emoji cross-fades.
    val currentIcon = themedIcons[currentIndex]

    // Check if this is a special theme
    val isSpecialTheme = colors.isPurpleTheme || colors.isZombieTheme ||
            colors.isCodeFallTheme || colors.isInvertedTheme ||
            colors.isWinterTheme || colors.isCodeRedTheme

    // Container with fixed size - important for layout consistency
    Box(
        modifier = modifier
            .size(size)
            .then(
                // Add colored glow effect with multiple layers for special themes
                if (isSpecialTheme) {
                    // Four concentric circles are drawn, largest and faintest first, so each
                    // smaller, more opaque one paints over the last. For a 100px box the radii are
                    // 90, 75, 60 and 50px. Only the last fits the box; the others extend past its
                    // bounds.
                    Modifier.drawBehind {
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.3f),
                            radius = this.size.minDimension * 0.9f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.5f),
                            radius = this.size.minDimension * 0.75f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.8f),
                            radius = this.size.minDimension * 0.6f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                        drawCircle(
                            color = currentIcon.color,
                            radius = this.size.minDimension * 0.5f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                    }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Each index change fades the new emoji in and the old one out at the same time over
        // fadeDuration ms. With the defaults that takes 800 of every 2000 ms.
        AnimatedContent(
            targetState = currentIndex,
            transitionSpec = {
                fadeIn(animationSpec = tween(fadeDuration)) togetherWith
                fadeOut(animationSpec = tween(fadeDuration))
            },
            label = "WeatherIconAnimation"
        ) { index ->
            val icon = themedIcons[index]
            // Takes the Dp number as sp, so a 48dp box gives 33.6sp text. Because sp follows the
            // user's font scale, the emoji can outgrow the box.
            val fontSizeValue = (size.value * 0.7f).sp

            Text(
                text = icon.icon,
                fontSize = fontSizeValue,
                modifier = if (isSpecialTheme) {
                    // Renders the emoji into its own offscreen layer before compositing it over
                    // the glow.
                    Modifier
                        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                        .drawWithContent {
                            // Draw the actual icon content
                            drawContent()
                        }
                } else {
                    Modifier
                }
            )
        }
    }
}

/**
 * Get themed weather icons based on current launcher theme.
 * Returns weather icons tinted with the current theme's colors.
 */
@Composable
fun getThemedWeatherIcons(): List<WeatherIcon> {
    // Reading the composition local makes callers recompose when the theme changes.
    val colors = LocalLauncherColors.current

    // The first matching flag wins. The inverted theme gets the glow but falls through to the
    // default list.
    return when {
        colors.isPurpleTheme -> {
            // Purple Rain Theme: weather emojis with purple theme colors
            listOf(
                WeatherIcon("\u2600\ufe0f", colors.highlight),
                WeatherIcon("\u2601\ufe0f", colors.textSecondary),
                WeatherIcon("\ud83c\udf27\ufe0f", colors.highlight),
                WeatherIcon("\u26c8\ufe0f", colors.accent),
                WeatherIcon("\u2744\ufe0f", colors.highlightBright),
                WeatherIcon("\ud83c\udf2a\ufe0f", colors.highlight),
                WeatherIcon("\ud83c\udf19", colors.accent)
            )
        }
        // Both themes share one list with identical colours.
        colors.isZombieTheme || colors.isCodeFallTheme -> {
            // Zombie/Code Fall Theme: weather emojis with theme colors
            listOf(
                WeatherIcon("\u2600\ufe0f", colors.accent),
                WeatherIcon("\u2601\ufe0f", colors.textSecondary),
                WeatherIcon("\ud83c\udf27\ufe0f", colors.highlight),
                WeatherIcon("\u26c8\ufe0f", colors.accent),
                WeatherIcon("\u2744\ufe0f", colors.highlightBright),
                WeatherIcon("\ud83c\udf2a\ufe0f", colors.highlight),
                WeatherIcon("\ud83c\udf19", colors.accent)
            )
        }
        colors.isWinterTheme -> {
            // Winter Wonderland: weather emojis with winter theme colors
            listOf(
                WeatherIcon("\u2600\ufe0f", colors.highlight),
                WeatherIcon("\u2601\ufe0f", colors.textSecondary),
                WeatherIcon("\ud83c\udf27\ufe0f", colors.accent),
                WeatherIcon("\u26c8\ufe0f", colors.accentDark),
                WeatherIcon("\u2744\ufe0f", colors.highlightBright),
                WeatherIcon("\ud83c\udf2a\ufe0f", colors.accent),
                WeatherIcon("\ud83c\udf19", colors.accentDark)
            )
        }
        colors.isCodeRedTheme -> {
            // Code Red: weather emojis with the theme's icon colors
            listOf(
                WeatherIcon("\u2600\ufe0f", colors.iconSunny),
                WeatherIcon("\u2601\ufe0f", colors.iconCloudy),
                WeatherIcon("\ud83c\udf27\ufe0f", colors.iconRain),
                WeatherIcon("\u26c8\ufe0f", colors.iconStorm),
                WeatherIcon("\u2744\ufe0f", colors.iconSnow),
                WeatherIcon("\ud83c\udf2a\ufe0f", colors.iconTornado),
                WeatherIcon("\ud83c\udf19", colors.iconMoon)
            )
        }
        else -> {
            // Default ZalmeRo theme: weather emojis with fixed colors
            defaultWeatherIcons
        }
    }
}

/**
 * Weather icons with colors.
 */
data class WeatherIcon(
    val icon: String,
    val color: Color
)

// Default weather icon set (used for default theme)
private val defaultWeatherIcons = listOf(
    // Sunny/Clear - Golden
    WeatherIcon(
        icon = "\u2600\ufe0f",
        color = Color(0xFFFFD93D)
    ),
    // Mostly Cloudy - Gray
    WeatherIcon(
        icon = "\u2601\ufe0f",
        color = Color(0xFF8E9AAF)
    ),
    // Mostly Rainy - Blue
    WeatherIcon(
        icon = "\ud83c\udf27\ufe0f",
        color = Color(0xFF4A90D9)
    ),
    // Scattered Storms - Purple
    WeatherIcon(
        icon = "\u26c8\ufe0f",
        color = Color(0xFF9B59B6)
    ),
    // Snow - Icy blue
    WeatherIcon(
        icon = "\u2744\ufe0f",
        color = Color(0xFFE8F4F8)
    ),
    // Windy - Sky blue
    WeatherIcon(
        icon = "\ud83c\udf2a\ufe0f",
        color = Color(0xFF5DADE2)
    ),
    // Clear Night - Red
    WeatherIcon(
        icon = "\ud83c\udf19",
        color = Color(0xFFE74C3C)
    )
)

/**
 * Check if the package name is ZalmeRo.
 */
fun isZalmeRoApp(packageName: String): Boolean {
    /**
     * Only an exact match counts. Any other package name, including ones that start with this one,
     * returns false.
     */
    return packageName == "com.zalmero"
}
