/*
 * Renders a weather emoji inside a square tile whose styling depends on the active launcher theme.
 * StyledWeatherIcon draws one emoji: standard themes get a rounded gradient tile with a border,
 * while the six special themes drop the tile and paint a three-circle glow behind the emoji.
 * getWeatherIconColor and getWeatherEmoji turn a lowercased condition string into a theme color or
 * an emoji. AnimatedStyledWeatherIcon shows the supplied weather's icon tinted by its condition
 * color, or cycles through seven placeholder emoji while no data is available.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.ui.components.widgets.WeatherData
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

/**
 * The single size drives both the tile and the font, which is 0.65 of it, so 40.dp gives a 26.sp
 * emoji. A null iconColor makes the glow use the theme highlight color.
 */
@Composable
fun StyledWeatherIcon(
    icon: String,
    size: Dp,
    iconColor: Color? = null,
    modifier: Modifier = Modifier
) {
    // The theme colors come from the composition local, so every flag and color below follows
    // whichever theme is provided above this composable.
    val colors = LocalLauncherColors.current
    // Check if this is any of the custom themes
    val isSpecialTheme = colors.isPurpleTheme || colors.isZombieTheme || colors.isCodeFallTheme ||
                         colors.isInvertedTheme || colors.isWinterTheme || colors.isCodeRedTheme
    // glowColor is only painted when isSpecialTheme is true; standard themes ignore it.
    val glowColor = iconColor ?: colors.highlight

    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer(clip = false)
            .then(
                // Only apply a background for standard themes
                if (isSpecialTheme) {
                    // An empty Modifier leaves the chain unchanged, so special themes draw no tile
                    // behind the glow.
                    Modifier
                } else {
                    // Clipping before the background makes the vertical gradient, gridCell at the
                    // top to backgroundDark at the bottom, follow the 8.dp rounded corners.
                    Modifier
                        .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                        .background(
                            brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    colors.gridCell,
                                    colors.backgroundDark
                                )
                            )
                        )
                }
            )
            .then(
                // Only apply a border for standard themes
                if (isSpecialTheme) {
                    Modifier
                } else {
                    // The border uses the same 8.dp shape as the clip so the outline matches the
                    // gradient's edge.
                    Modifier.border(1.dp, colors.gridBorder, androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Glow layer behind the icon - only for special themes
        Box(
            modifier = Modifier
                // This is essential to allow the glow to bleed outside the bounds of the Box
                .graphicsLayer(clip = false)
                .drawBehind {
                    // Three concentric translucent circles form the glow
                    if (isSpecialTheme) {
                        // Radii are taken from the inner Box, which wraps the text, at 0.85, 0.7
                        // and 0.55 of its smaller side; a 40 by 40 px box gives 34, 28 and 22 px.
                        // Each radius exceeds half the side (20 px), so every circle spills
                        // outside the box, and the later, smaller circles stack over the earlier
                        // ones, giving alpha 0.3, then 0.5, then full color toward the center.
                        drawCircle(
                            color = glowColor.copy(alpha = 0.3f),
                            radius = this.size.minDimension * 0.85f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                        drawCircle(
                            color = glowColor.copy(alpha = 0.5f),
                            radius = this.size.minDimension * 0.7f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                        // The innermost circle keeps glowColor's own alpha, so it is the most
                        // solid ring right behind the emoji.
                        drawCircle(
                            color = glowColor,
                            radius = this.size.minDimension * 0.55f,
                            center = Offset(this.size.width / 2f, this.size.height / 2f)
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // The actual emoji icon is drawn on top
            Text(
                text = icon,
                // Nudge the emoji up slightly
                modifier = Modifier
                    .offset(y = (-3).dp)
                    .then(
                        // Only render offscreen for special themes
                        if (isSpecialTheme) {
                            // With offscreen compositing the emoji is first drawn into its own
                            // layer and then composited over the glow; drawWithContent draws that
                            // content as it is.
                            Modifier
                                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                                .drawWithContent {
                                    drawContent()
                                }
                        } else {
                            Modifier
                        }
                    ),
                fontSize = (size.value * 0.65f).sp,
                fontFamily = FontFamily.Default
            )
        }
    }
}

/**
 * Composable only because it reads LocalLauncherColors. Matching is done after lowercasing, so
 * "Sunny" and "SUNNY" match, but surrounding spaces are not trimmed, so " sunny" falls to
 * highlight. Several synonyms share a color, for example wind, windy and tornado all give
 * iconTornado.
 */
@Composable
fun getWeatherIconColor(condition: String): Color {
    val colors = LocalLauncherColors.current
    return when (condition.lowercase()) {
        "flurries" -> colors.iconSnow
        "thunderstorm" -> colors.iconStorm
        "cloudy" -> colors.iconCloudy
        "tornado" -> colors.iconTornado
        "stormy" -> colors.iconStorm
        "blizzard" -> colors.iconSnow
        "moon" -> colors.iconMoon
        "rain" -> colors.iconRain
        "snow" -> colors.iconSnow
        "wind" -> colors.iconTornado
        "clear" -> colors.iconSunny
        "night" -> colors.iconMoon
        "rainy" -> colors.iconRain
        "snowy" -> colors.iconSnow
        "storm" -> colors.iconStorm
        "sunny" -> colors.iconSunny
        "windy" -> colors.iconTornado
        "overcast" -> colors.iconCloudy
        "partly cloudy" -> colors.iconCloudy
        "clear night" -> colors.iconMoon
        "drizzle" -> colors.iconRain
        "showers" -> colors.iconRain
        else -> colors.highlight
    }
}

/**
 * A plain function with no theme access. Any unrecognized condition returns the same emoji as
 * "sunny" and "clear". "cloudy" shares its emoji with "partly cloudy", while "overcast" has a
 * different one.
 */
fun getWeatherEmoji(condition: String): String {
    return when (condition.lowercase()) {
        "flurries" -> "❄️"
        "thunderstorm" -> "⛈️"
        "cloudy" -> "⛅"
        "tornado" -> "🌪️"
        "stormy" -> "⛈️"
        "blizzard" -> "🌨️"
        "moon" -> "🌙"
        "rain" -> "🌧️"
        "snow" -> "❄️"
        "wind" -> "💨"
        "night" -> "🌙"
        "rainy" -> "🌧️"
        "snowy" -> "❄️"
        "storm" -> "⛈️"
        "windy" -> "💨"
        "overcast" -> "☁️"
        "partly cloudy" -> "⛅"
        "clear night" -> "🌙"
        "drizzle" -> "🌦️"
        "showers" -> "🌧️"
        "sunny" -> "☀️"
        "clear" -> "☀️"
        else -> "☀️"
    }
}

/**
 * weatherData switches between two modes: a static icon when present, and a looping placeholder
 * while it is null.
 */
@Composable
fun AnimatedStyledWeatherIcon(
    weatherData: WeatherData? = null,
    size: Dp,
    modifier: Modifier = Modifier,
    cycleDuration: Long = 2000L,
    fadeDuration: Int = 800
) {
    val colors = LocalLauncherColors.current
    // If weather data is available, show the specific weather icon
    if (weatherData != null) {
        // The condition string only selects the tint; the emoji comes from weatherData.icon, not
        // from getWeatherEmoji.
        val iconColor = getWeatherIconColor(weatherData.condition)
        StyledWeatherIcon(
            icon = weatherData.icon,
            size = size,
            iconColor = iconColor,
            modifier = modifier
        )
    } else {
        // If no weather data is available (loading state), show cycling icons
        val weatherTypes = listOf(
            "☀️" to colors.iconSunny,
            "☁️" to colors.iconCloudy,
            "🌧️" to colors.iconRain,
            "⛈️" to colors.iconStorm,
            "❄️" to colors.iconSnow,
            "🌪️" to colors.iconTornado,
            "🌙" to colors.iconMoon
        )

        // remember keeps the index across recompositions; it starts at 0, the first entry of the
        // list.
        var currentIndex by remember { mutableIntStateOf(0) }

        // Animate between weather icons
        LaunchedEffect(Unit) {
            // Keyed on Unit, the loop starts once when this branch enters composition and is
            // cancelled when it leaves, for example when weatherData becomes non-null. A later
            // change to cycleDuration does not restart it, though each delay reads the current
            // value.
            delay(cycleDuration) // Initial delay
            while (true) {
                // The modulo wraps the last index back to the start: with seven entries, 6 becomes
                // 0.
                currentIndex = (currentIndex + 1) % weatherTypes.size
                delay(cycleDuration)
            }
        }

        // Each index change crossfades, the new icon fading in while the old fades out over
        // fadeDuration ms; with the defaults an 800 ms fade runs inside each 2000 ms step.
        AnimatedContent(
            targetState = currentIndex,
            modifier = modifier,
            transitionSpec = {
                fadeIn(animationSpec = tween(fadeDuration)) togetherWith
                        fadeOut(animationSpec = tween(fadeDuration))
            },
            label = "StyledWeatherIconAnimation"
        ) { index ->
            val (icon, iconColor) = weatherTypes[index]
            // No modifier is passed here because the caller's modifier is already applied once on
            // AnimatedContent.
            StyledWeatherIcon(
                icon = icon,
                size = size,
                iconColor = iconColor
            )
        }
    }
}
