package com.zalmero.launcher.data

/**
 * Clock settings for the launcher.
 */
data class ClockSettings(
    val is24Hour: Boolean = false,
    val showSeconds: Boolean = true,
    val isAnalog: Boolean = false,
    val dateFormat: DateFormatOption = DateFormatOption.WEEKDAY_MONTH_DAY
)
