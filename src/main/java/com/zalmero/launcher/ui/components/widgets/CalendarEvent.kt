/*
 * Immutable calendar event record; the data class generates equality, hashing and copy from its
 * fields.
 */
package com.zalmero.launcher.ui.components.widgets

data class CalendarEvent(
    val id: Long,
    val title: String,
    val startTime: Long,
    val endTime: Long,
    val location: String?,
    val color: Int,
    val isAllDay: Boolean
)
