package com.zalmero.launcher.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Pairs an icon string with its color; equality compares both fields.
 */
data class WeatherIcon(
    val icon: String,
    val color: Color
)
