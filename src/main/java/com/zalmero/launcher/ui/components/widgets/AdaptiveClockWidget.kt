/*
 * Renders a launcher grid widget that shows the time as an analog face, as digital text or as
 * both, with the layout chosen from the widget's column and row spans and its clock config.
 * AdaptiveClockWidget holds the only time state. A coroutine ticks a millisecond value, a Calendar
 * is rebuilt from that value, and the Calendar is passed down to the private digital, date and
 * next-event composables, which only format and draw it. The analog face receives only a size and
 * the seconds flag.
 */
package com.zalmero.launcher.ui.components.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.components.AnalogClock
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Adaptive clock widget that changes its display based on widget size.
 *
 * Size variations:
 * - Small (1×1): Analog clock only (large, centered)
 * - Medium Wide (2×1): Analog + Digital side by side
 * - Medium Tall (1×2): Large analog + Digital underneath
 * - Large (2×2): Analog clock + digital time + date
 * - Extra Large (3×2 or larger): Full layout with next event
 */
@Composable
fun AdaptiveClockWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    showSeconds: Boolean = true,
    nextEvent: String? = null,
    modifier: Modifier = Modifier
) {
    // When the widget's config is not a ClockConfig, including when it is null, a default
    // ClockConfig is used so the flags below always have values.
    val clockConfig = (widget.config as? WidgetConfig.ClockConfig)
        ?: WidgetConfig.ClockConfig()

    // Real-time clock updates
    var currentTimeMillis by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Keyed on showSeconds, so toggling it cancels this loop and starts a new one with the other
    // interval. Each wait ends on the wall clock's next second or minute.
    LaunchedEffect(showSeconds) {
        while (true) {
            // The wait is the time left until the next multiple of the interval. For example, with
            // seconds shown and now % 1000 = 250, it waits 750 ms. With seconds hidden at 41 250
            // ms into the minute, it waits 18 750 ms. A remainder of 0 gives a full interval,
            // never a zero delay.
            delay((if (showSeconds) 1000L else 60000L).let { it - System.currentTimeMillis() % it })
            currentTimeMillis = System.currentTimeMillis()
        }
    }

    // A new Calendar object is built on every tick, so each tick hands fresh time to the children.
    // It uses the default time zone.
    val calendar = remember(currentTimeMillis) {
        Calendar.getInstance().apply { timeInMillis = currentTimeMillis }
    }

    // Determine layout based on widget size
    val colSpan = widget.position.columnSpan
    val rowSpan = widget.position.rowSpan

    // These flags cover all spans of at least 1: one row with two or more columns is wide, one
    // column with two or more rows is tall, two columns is large and three or more is extra large.
    // Spans that match none of the flags fall through to the extra-large branch when rendering.
    val isSmall = colSpan == 1 && rowSpan == 1
    val isMediumWide = colSpan >= 2 && rowSpan == 1
    val isMediumTall = colSpan == 1 && rowSpan >= 2
    val isLarge = colSpan == 2 && rowSpan >= 2
    val isExtraLarge = colSpan >= 3 && rowSpan >= 2

    // Clock face size for each layout
    val clockSize = when {
        // Each face is inset by the padding around it. For example, a 1×1 cell of 80 by 90 dp
        // gives a 64 dp face.
        isSmall -> (minOf(width, height) - 16.dp)
        // With digital text beside the face, only the height limits the face, which leaves the
        // width for the text.
        isMediumWide && clockConfig.showAnalog && clockConfig.showDigital -> (height - 16.dp)
        isMediumWide && clockConfig.showAnalog -> (minOf(width, height) - 16.dp)
        isMediumTall && clockConfig.showAnalog && clockConfig.showDigital -> (width - 16.dp)
        isMediumTall && clockConfig.showAnalog -> (width - 16.dp)
        // The face takes at most half the width, beside the text column. For example, 160 by 160
        // dp gives min(80, 128) = 80 dp.
        isLarge && clockConfig.showAnalog && clockConfig.showDigital -> minOf(width / 2, height - 32.dp)
        isLarge && clockConfig.showAnalog -> minOf(width, height) - 32.dp
        isExtraLarge && clockConfig.showAnalog && clockConfig.showDigital -> minOf(width / 3, height - 32.dp)
        // The final else is used when showAnalog is false in a multi-cell layout, or when the
        // spans match no flag.
        isExtraLarge && clockConfig.showAnalog -> minOf(width / 2, height - 32.dp)
        else -> minOf(width / 3, height - 32.dp)
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The config modes are checked before size, so digital-only or analog-only ignores the
        // span layouts. The size branches run only when showAnalog and showDigital are both true
        // or both false.
        if (clockConfig.showDigital && !clockConfig.showAnalog) {
            // Digital only mode
            DigitalOnlyLayout(
                calendar = calendar,
                showSeconds = showSeconds,
                showDate = clockConfig.showDate || isLarge || isExtraLarge,
                showNextEvent = clockConfig.showNextEvent,
                nextEvent = nextEvent,
                isCompact = isSmall || (isMediumWide && colSpan == 2)
            )
        } else if (clockConfig.showAnalog && !clockConfig.showDigital) {
            // In analog-only mode, every span gets the same lone face, sized by the clockSize
            // rules above.
            AnalogClock(size = clockSize, showSeconds = showSeconds)
        } else if (isSmall) {
            AnalogClock(size = clockSize, showSeconds = showSeconds)
        } else if (isMediumWide) {
            Row(
                modifier = Modifier.fillMaxSize().padding(4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnalogClock(size = clockSize, showSeconds = showSeconds)
                Spacer(modifier = Modifier.width(4.dp))
                // At this height there is no room for seconds, so they are always off here, and
                // the font is smaller in a two-column cell than in a wider one.
                DigitalTimeDisplay(
                    calendar = calendar,
                    showSeconds = false,
                    isCompact = true,
                    fontSize = if (colSpan == 2) 16 else 18
                )
            }
        } else if (isMediumTall) {
            Column(
                modifier = Modifier.fillMaxSize().padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                AnalogClock(size = clockSize, showSeconds = showSeconds)
                DigitalTimeDisplay(calendar = calendar, showSeconds = showSeconds, isCompact = true)
            }
        } else if (isLarge) {
            Row(
                modifier = Modifier.fillMaxSize().padding(8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnalogClock(size = clockSize, showSeconds = showSeconds)
                // The column keeps clear of the face, and its narrow width takes the short date
                Column(
                    modifier = Modifier.padding(start = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    DigitalTimeDisplay(calendar = calendar, showSeconds = false, isCompact = true, fontSize = 16)
                    Spacer(modifier = Modifier.height(8.dp))
                    DateDisplay(calendar = calendar, pattern = "EEE, MMM d")
                }
            }
        } else {
            // Extra large: full layout
            Row(
                modifier = Modifier.fillMaxSize().padding(8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnalogClock(size = clockSize, showSeconds = showSeconds)
                // weight(1f) gives the text column all the width left after the face and the
                // spacing.
                Column(
                    modifier = Modifier.weight(1f).padding(start = 12.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Center
                ) {
                    DigitalTimeDisplay(calendar = calendar, showSeconds = showSeconds, isCompact = false)
                    Spacer(modifier = Modifier.height(4.dp))
                    DateDisplay(calendar = calendar)
                    // The block appears whenever an event is passed in, even if the config flag is
                    // off. When the flag is on but no event is passed, it shows placeholder text
                    // instead.
                    if (nextEvent != null || clockConfig.showNextEvent) {
                        Spacer(modifier = Modifier.height(8.dp))
                        NextEventDisplay(event = nextEvent ?: "No upcoming events")
                    }
                }
            }
        }
    }
}

@Composable
private fun DigitalOnlyLayout(
    calendar: Calendar,
    showSeconds: Boolean,
    showDate: Boolean,
    showNextEvent: Boolean,
    nextEvent: String?,
    isCompact: Boolean
) {
    // The date is forced on for large and extra-large spans by the caller. Compact mode is chosen
    // only for 1×1 or exactly 2×1, and there the font is 24 sp instead of 40 sp.
    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        DigitalTimeDisplay(calendar = calendar, showSeconds = showSeconds, isCompact = isCompact, fontSize = if (isCompact) 24 else 40)
        if (showDate) {
            Spacer(modifier = Modifier.height(8.dp))
            DateDisplay(calendar = calendar)
        }
        if (showNextEvent) {
            Spacer(modifier = Modifier.height(8.dp))
            NextEventDisplay(event = nextEvent ?: "No upcoming events")
        }
    }
}

@Composable
private fun DigitalTimeDisplay(
    calendar: Calendar,
    showSeconds: Boolean,
    isCompact: Boolean,
    fontSize: Int = if (isCompact) 18 else 32
) {
    val colors = LocalLauncherColors.current
    // The formatter is rebuilt only when showSeconds changes, not on every tick. The hour is in
    // 12-hour form, and the AM/PM marker is formatted separately so it can be styled on its own.
    val timeFormat = remember(showSeconds) { SimpleDateFormat(if (showSeconds) "h:mm:ss" else "h:mm", Locale.getDefault()) }
    val amPmFormat = remember { SimpleDateFormat("a", Locale.getDefault()) }

    val timeText = timeFormat.format(calendar.time)
    val amPmText = amPmFormat.format(calendar.time)

    if (isCompact) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            Text(text = timeText, color = colors.highlight, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, maxLines = 1)
            // The AM/PM marker is two-thirds of the font size, using integer division. For
            // example, 16 gives 10, 18 gives 12 and 24 gives 16.
            Text(text = amPmText, color = colors.textSecondary, fontSize = (fontSize * 2 / 3).sp, fontFamily = FontFamily.Monospace)
        }
    } else {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
            Text(text = timeText, color = colors.highlight, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, maxLines = 1)
            Spacer(modifier = Modifier.width(4.dp))
            // Beside the time, the marker is half the font size, so 32 gives 16. The row aligns
            // bottoms, and the 4 dp bottom padding lifts the marker off that edge.
            Text(text = amPmText, color = colors.textSecondary, fontSize = (fontSize / 2).sp, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(bottom = 4.dp))
        }
    }
}

@Composable
private fun DateDisplay(calendar: Calendar, pattern: String = "EEEE, MMMM d") {
    val colors = LocalLauncherColors.current
    val dateFormat = remember { SimpleDateFormat(pattern, Locale.getDefault()) }
    Text(text = dateFormat.format(calendar.time), color = colors.textPrimary, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
}

@Composable
private fun NextEventDisplay(event: String) {
    val colors = LocalLauncherColors.current
    // A small "NEXT" label sits above the event text, which is cut to a single line.
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Text(text = "NEXT", color = colors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
        Text(text = event, color = colors.accent, fontSize = 12.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
    }
}
