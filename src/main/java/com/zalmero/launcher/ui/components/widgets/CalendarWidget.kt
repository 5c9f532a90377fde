/*
 * Reads upcoming events from the Android calendar provider and shows them in a grid widget, either
 * as a short list or grouped by day. CalendarWidget checks READ_CALENDAR, then loads events
 * through loadUpcomingEvents. Both steps are keyed on a permission-result counter that the caller
 * bumps to make them run again. WeekView and eventTimeText format the results, and
 * nextCalendarEvent reuses the same query outside Compose to get the single next event.
 */
package com.zalmero.launcher.ui.components.widgets

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** How far ahead the widget looks for events. */
private const val CALENDAR_DAYS_AHEAD = 7

/**
 * Upcoming events of the next days, at most the config's maxEvents, title and start time each;
 * with showWeekView, the coming seven days, each with all its events.
 * Without READ_CALENDAR it shows a prompt whose tap asks for the permission; a new
 * [permissionResults] count reads the calendar again.
 */
@Composable
fun CalendarWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    permissionResults: Int = 0,
    onRequestPermission: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val colors = LocalLauncherColors.current
    // A widget whose config is null or of another type falls back to default calendar settings
    // instead of failing.
    val config = widget.config as? WidgetConfig.CalendarConfig ?: WidgetConfig.CalendarConfig()
    // The permission is checked once for each permissionResults value, so a grant made elsewhere
    // shows only after that counter changes.
    val hasPermission = remember(permissionResults) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }
    val events = remember(permissionResults, hasPermission, config.maxEvents, config.showWeekView) {
        // The week view takes every event in the 7-day window, since it groups by day rather than
        // listing only the first few.
        if (hasPermission) loadUpcomingEvents(context, if (config.showWeekView) Int.MAX_VALUE else config.maxEvents) else emptyList()
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically)
    ) {
        // Order matters: the permission prompt wins over both layouts, and the week view draws
        // even with no events, showing empty days.
        when {
            !hasPermission -> Text(
                text = "Tap to allow calendar access",
                color = colors.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxSize().clickable(onClick = onRequestPermission)
            )
            config.showWeekView -> WeekView(events)
            events.isEmpty() -> Text("No upcoming events", color = colors.textSecondary, fontSize = 12.sp)
            else -> events.forEach { event ->
                Column {
                    Text(
                        event.title, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        eventTimeText(event),
                        color = colors.accent, fontSize = 10.sp, fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/** The coming seven days, today first, each day's events under it. */
@Composable
private fun WeekView(events: List<CalendarEvent>) {
    val colors = LocalLauncherColors.current
    val dayFormat = remember { SimpleDateFormat("EEE d", Locale.getDefault()) }
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        repeat(CALENDAR_DAYS_AHEAD) { offset ->
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
            // Each header day is today plus offset, recomputed on every composition.
            Text(dayFormat.format(day.time), color = colors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            events.filter { event ->
                val start = Calendar.getInstance().apply { timeInMillis = event.startTime }
                // Matching year and day of year in the default time zone places an event under the
                // local date of its start. An event spanning several days appears only under its
                // first day.
                start.get(Calendar.YEAR) == day.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
            }.forEach { event ->
                Text(
                    "${if (event.isAllDay) "All day" else timeFormat.format(Date(event.startTime))} ${event.title}",
                    color = colors.textPrimary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** "All day", or the event's weekday and start time. */
fun eventTimeText(event: CalendarEvent): String =
    if (event.isAllDay) "All day" else SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(Date(event.startTime))

/** The next upcoming event, or null without READ_CALENDAR or without events. */
fun nextCalendarEvent(context: Context): CalendarEvent? =
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
        // Limits the query to one row, so the result is the event with the earliest start at or
        // after now.
        loadUpcomingEvents(context, 1).firstOrNull()
    } else null

/** Events starting from now to [CALENDAR_DAYS_AHEAD] days ahead, earliest first. */
private fun loadUpcomingEvents(context: Context, maxEvents: Int): List<CalendarEvent> {
    val now = System.currentTimeMillis()
    val projection = arrayOf(
        CalendarContract.Events._ID,
        CalendarContract.Events.TITLE,
        CalendarContract.Events.DTSTART,
        CalendarContract.Events.DTEND,
        CalendarContract.Events.EVENT_LOCATION,
        CalendarContract.Events.DISPLAY_COLOR,
        CalendarContract.Events.ALL_DAY
    )
    val events = mutableListOf<CalendarEvent>()
    try {
        // Selects events whose start lies in [now, now + 7 × 86,400,000 ms), that is up to
        // 604,800,000 ms ahead, sorted earliest first. An event already under way started before
        // now and is left out.
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            projection,
            "${CalendarContract.Events.DTSTART} >= ? AND ${CalendarContract.Events.DTSTART} < ?",
            arrayOf(now.toString(), (now + CALENDAR_DAYS_AHEAD * 86_400_000L).toString()),
            "${CalendarContract.Events.DTSTART} ASC"
        )?.use { cursor ->
            while (cursor.moveToNext() && events.size < maxEvents) {
                // The loop calls moveToNext before the size check and stops after maxEvents rows.
                // Columns 0 to 6 follow the projection order, a null title becomes "(No title)",
                // and ALL_DAY equal to 1 marks an all-day event.
                events.add(
                    CalendarEvent(
                        id = cursor.getLong(0),
                        title = cursor.getString(1) ?: "(No title)",
                        startTime = cursor.getLong(2),
                        endTime = cursor.getLong(3),
                        location = cursor.getString(4),
                        color = cursor.getInt(5),
                        isAllDay = cursor.getInt(6) == 1
                    )
                )
            }
        }
    } catch (e: Exception) {
        // No calendar provider, or access refused: no events
    }
    // If the query throws midway, the rows already read are still returned; a null cursor yields
    // an empty list.
    return events
}
