package com.zalmero.launcher.ui.components.widgets

/**
 * Weather data model
 */
data class WeatherData(
    val temperature: Int = 72,
    val feelsLike: Int = 72,
    val condition: String = "Sunny",
    val icon: String = "☀️",
    val high: Int = 78,
    val low: Int = 65,
    val humidity: Int = 45,
    val location: String = "Local",
    val windSpeed: Int = 0,
    val windDirection: Int = 0,
    val windGusts: Int = 0,
    val uvIndex: Int = 0,
    val visibility: Int = 10,
    val pressure: Int = 1013,
    val precipProbability: Int = 0,
    val hourlyForecast: List<HourlyForecast> = emptyList(),
    val dailyForecast: List<DailyForecast> = emptyList(),
    val airQuality: AirQualityData? = null
)
