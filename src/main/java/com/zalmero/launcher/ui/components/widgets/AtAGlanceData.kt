package com.zalmero.launcher.ui.components.widgets

/**
 * Data class for the AtAGlance widget.
 */
data class AtAGlanceData(
    val weatherIcon: String = "☀️",
    val temperature: Int = 72,
    val weatherCondition: String = "Sunny",
    val nextEventTitle: String? = null,
    val nextEventTime: String? = null,
    val commuteTime: String? = null,
    val commuteDestination: String? = null
)
