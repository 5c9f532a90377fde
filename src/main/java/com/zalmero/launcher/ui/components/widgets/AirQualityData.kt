package com.zalmero.launcher.ui.components.widgets

/**
 * Air quality readings.
 */
data class AirQualityData(
    val usAqi: Int,
    val pm25: Double,
    val pm10: Double
)
