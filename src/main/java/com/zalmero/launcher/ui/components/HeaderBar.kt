/*
 * Draws the launcher's top header: a gradient bar holding a settings gear, a title, a battery
 * indicator and a clock or date, with an optional accent stripe under it. HeaderBar works out the
 * shared inputs once: theme colors, the screen size class with its responsive config, sizes scaled
 * by the scale argument, and the time, date and year strings, which a coroutine loop refreshes. It
 * then hands them to one of four private row composables chosen by HeaderLayout. Each row places
 * its own items, and all four delegate the clock and date to ClockDateDisplay, which picks analog
 * or text form.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalmero.launcher.R
import com.zalmero.launcher.data.ClockSettings
import com.zalmero.launcher.data.DateFormatOption
import com.zalmero.launcher.data.HeaderLayout
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.ResponsiveConfig
import com.zalmero.launcher.util.ScreenSizeClass
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.util.rememberScreenSizeClass

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Header bar component with scaled elements and optional clock display.
 * Displays settings gear, title, battery, and clock/date.
 * Supports Default, Clock Left, Minimal, and Centered layouts.
 */
@Composable
fun HeaderBar(
    modifier: Modifier = Modifier,
    clockSettings: ClockSettings = ClockSettings(),
    batteryLevel: Int? = null,
    isCharging: Boolean = false,
    scale: Float = 1f,
    showTitle: Boolean = true,
    showBattery: Boolean = true,
    showClock: Boolean = true,
    showDate: Boolean = true,
    showStripe: Boolean = true,
    customTitle: String = "",
    layout: HeaderLayout = HeaderLayout.DEFAULT,
    onSettingsClick: (() -> Unit)? = null
) {
    val colors = LocalLauncherColors.current
    val screenSizeClass = rememberScreenSizeClass()
    val config = remember(screenSizeClass) { getResponsiveConfig(screenSizeClass) }

    // MEDIUM and EXPANDED size classes both count as tablet here, and that one flag picks the
    // larger text, icon, padding and stripe sizes below. Any other class uses the phone values.
    val isTablet = screenSizeClass == ScreenSizeClass.EXPANDED || screenSizeClass == ScreenSizeClass.MEDIUM

    // Update clock based on settings
    var currentTime by remember(clockSettings) { mutableStateOf(getFormattedTime(clockSettings)) }
    // Each string is remembered under a different key. The time is recomputed right away when any
    // clock setting changes, and the date only when the date format changes. The year has no key,
    // so after the first composition only the loop below updates it.
    var currentDate by remember(clockSettings.dateFormat) { mutableStateOf(getFormattedDate(clockSettings.dateFormat)) }
    var currentYear by remember { mutableStateOf(getFormattedYear()) }

    // Keyed on clockSettings, so a settings change cancels this loop and starts a new one with the
    // new tick rate. Each tick falls on the wall clock's next second or minute.
    LaunchedEffect(clockSettings) {
        while (true) {
            // An analog clock never displays currentTime, because ClockDateDisplay draws
            // AnalogClock instead of the text. So with an analog face, only the date and year need
            // refreshing, and a one-minute tick is enough even when seconds are on.
            val delayMs = if (clockSettings.showSeconds && !clockSettings.isAnalog) 1000L else 60000L
            // Subtracting the remainder lands the wake-up on the next boundary. For example, at
            // epoch millis ending in 12345 with a one-minute period, 12345 % 60000 = 12345, so the
            // delay is 47655 ms. With a one-second period the remainder is 345 and the delay is
            // 655 ms.
            delay(delayMs - System.currentTimeMillis() % delayMs)
            currentTime = getFormattedTime(clockSettings)
            currentDate = getFormattedDate(clockSettings.dateFormat)
            currentYear = getFormattedYear()
        }
    }

    // Scale-aware sizes
    val titleSize = (if (isTablet) 20 else 18).times(scale).sp
    // Base sizes are plain integers multiplied by scale before unit conversion. For example, a
    // phone clock at scale 1.5 gives 14 × 1.5 = 21sp, and a tablet icon at scale 0.8 gives 28 ×
    // 0.8 = 22.4dp.
    val clockSize = (if (isTablet) 16 else 14).times(scale).sp
    val dateSize = (if (isTablet) 12 else 11).times(scale).sp
    val iconSize = (if (isTablet) 28 else 24).times(scale).dp

    // Determine header title
    val headerTitle = customTitle.ifBlank { "PENGUIN LAUNCHER" }

    // Show header elements based on layout and settings
    val actualShowTitle = showTitle && layout != HeaderLayout.MINIMAL
    // MINIMAL overrides the caller's title and battery flags. The CENTERED row takes no battery
    // arguments, so it shows no battery whatever this flag says.
    val actualShowBattery = showBattery && layout != HeaderLayout.MINIMAL

    // The Column stacks the content box over the optional stripe, so the stripe always sits
    // directly under whichever layout is drawn.
    Column(modifier = modifier.fillMaxWidth()) {
        // Header content
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            colors.backgroundMedium,
                            colors.gridCell,
                            colors.backgroundMedium
                        )
                    )
                )
                .padding(horizontal = 16.dp, vertical = if (isTablet) 16.dp else 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Layout-specific content
            when (layout) {

                // The four branches pass the same precomputed strings and sizes. They differ only
                // in which items their row accepts and how it arranges them.
                HeaderLayout.DEFAULT -> {
                    // Default: Settings | Title | Battery | Clock/Date (right)
                    DefaultLayoutRow(
                        onSettingsClick = onSettingsClick,
                        scaledIconSize = iconSize,
                        titleText = headerTitle,
                        titleSize = titleSize,
                        showTitle = actualShowTitle,
                        showBattery = actualShowBattery,
                        batteryLevel = batteryLevel,
                        isCharging = isCharging,
                        scale = scale,
                        showClock = showClock,
                        showDate = showDate,
                        clockSettings = clockSettings,
                        currentTime = currentTime,
                        currentDate = currentDate,
                        currentYear = currentYear,
                        clockSize = clockSize,
                        dateSize = dateSize,
                        responsiveConfig = config
                    )
                }

                HeaderLayout.CLOCK_LEFT -> {
                    // Clock Left: Settings | Clock/Date | Spacer | Title | Battery
                    ClockLeftLayoutRow(
                        onSettingsClick = onSettingsClick,
                        scaledIconSize = iconSize,
                        titleText = headerTitle,
                        titleSize = titleSize,
                        showTitle = actualShowTitle,
                        showBattery = actualShowBattery,
                        batteryLevel = batteryLevel,
                        isCharging = isCharging,
                        scale = scale,
                        showClock = showClock,
                        showDate = showDate,
                        clockSettings = clockSettings,
                        currentTime = currentTime,
                        currentDate = currentDate,
                        currentYear = currentYear,
                        clockSize = clockSize,
                        dateSize = dateSize,
                        responsiveConfig = config
                    )
                }

                HeaderLayout.MINIMAL -> {
                    // Minimal: Just Settings and Clock (compact)
                    MinimalLayoutRow(
                        onSettingsClick = onSettingsClick,
                        scaledIconSize = iconSize,
                        showClock = showClock,
                        showDate = showDate,
                        clockSettings = clockSettings,
                        currentTime = currentTime,
                        currentDate = currentDate,
                        currentYear = currentYear,
                        clockSize = clockSize,
                        dateSize = dateSize,
                        scale = scale,
                        responsiveConfig = config
                    )
                }

                HeaderLayout.CENTERED -> {
                    // Centered: Title in the middle, settings left, clock/date right
                    CenteredLayoutRow(
                        onSettingsClick = onSettingsClick,
                        scaledIconSize = iconSize,
                        titleText = headerTitle,
                        titleSize = titleSize,
                        showTitle = actualShowTitle,
                        showClock = showClock,
                        showDate = showDate,
                        clockSettings = clockSettings,
                        currentTime = currentTime,
                        currentDate = currentDate,
                        currentYear = currentYear,
                        clockSize = clockSize,
                        dateSize = dateSize,
                        scale = scale,
                        responsiveConfig = config
                    )
                }
            }
        }

        // Colorful stripe at bottom
        if (showStripe) {
            // The stripe's gradient runs dark to light to dark, so it is brightest at the
            // horizontal center and mirrored at both edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (isTablet) 8.dp else 6.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                colors.accentDark,
                                colors.accent,
                                colors.accentLight,
                                colors.accent,
                                colors.accentDark
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Gear, title, battery and clock go left to right. The weighted middle slot takes all spare width,
 * which pins the battery and clock to the right edge.
 */
@Composable
private fun DefaultLayoutRow(
    onSettingsClick: (() -> Unit)?,
    scaledIconSize: Dp,
    titleText: String,
    titleSize: TextUnit,
    showTitle: Boolean,
    showBattery: Boolean,
    batteryLevel: Int?,
    isCharging: Boolean,
    scale: Float,
    showClock: Boolean,
    showDate: Boolean,
    clockSettings: ClockSettings,
    currentTime: String,
    currentDate: String,
    currentYear: String,
    clockSize: TextUnit,
    dateSize: TextUnit,
    responsiveConfig: ResponsiveConfig
) {
    val colors = LocalLauncherColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Settings gear icon (left)
        if (onSettingsClick != null) {
            Icon(
                painter = painterResource(R.drawable.ic_settings),
                contentDescription = "Settings",
                modifier = Modifier
                    .size(scaledIconSize)
                    .clickable(onClick = onSettingsClick),
                tint = colors.textSecondary
            )
            // The 8dp gap is added only together with the gear, so a row without a settings
            // callback starts flush with the padding.
            Spacer(modifier = Modifier.width(8.dp))
        }

        // Title (center-left)
        if (showTitle) {
            Text(
                text = titleText,
                modifier = Modifier.weight(1f),
                color = colors.highlight,
                fontSize = titleSize,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
        } else {
            // When the title is hidden, this empty weighted spacer takes its place, so the battery
            // and clock stay right-aligned instead of sliding left.
            Spacer(modifier = Modifier.weight(1f))
        }

        // Battery indicator (right of center)
        if (showBattery && batteryLevel != null) {
            // A null level hides the indicator even when showBattery is true. The 12dp end padding
            // separates it from the clock.
            BatteryIndicator(
                level = batteryLevel,
                isCharging = isCharging,
                scale = scale,
                modifier = Modifier.padding(end = 12.dp)
            )
        }

        // Clock/Date (far right)
        ClockDateDisplay(
            showClock = showClock,
            showDate = showDate,
            clockSettings = clockSettings,
            currentTime = currentTime,
            currentDate = currentDate,
            currentYear = currentYear,
            clockSize = clockSize,
            dateSize = dateSize,
            scale = scale,
            config = responsiveConfig,
            alignment = Alignment.End
        )
    }
}

/**
 * Gear and clock sit at the left, and a weighted spacer pushes the title and battery to the right
 * edge. Its parameters match DefaultLayoutRow, so the caller can switch between them without other
 * changes.
 */
@Composable
private fun ClockLeftLayoutRow(
    onSettingsClick: (() -> Unit)?,
    scaledIconSize: Dp,
    titleText: String,
    titleSize: TextUnit,
    showTitle: Boolean,
    showBattery: Boolean,
    batteryLevel: Int?,
    isCharging: Boolean,
    scale: Float,
    showClock: Boolean,
    showDate: Boolean,
    clockSettings: ClockSettings,
    currentTime: String,
    currentDate: String,
    currentYear: String,
    clockSize: TextUnit,
    dateSize: TextUnit,
    responsiveConfig: ResponsiveConfig
) {
    val colors = LocalLauncherColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Settings gear icon
        if (onSettingsClick != null) {
            Icon(
                painter = painterResource(R.drawable.ic_settings),
                contentDescription = "Settings",
                modifier = Modifier
                    .size(scaledIconSize)
                    .clickable(onClick = onSettingsClick),
                tint = colors.textSecondary
            )
            Spacer(modifier = Modifier.width(8.dp))
        }

        // Clock/Date on left
        ClockDateDisplay(
            showClock = showClock,
            showDate = showDate,
            clockSettings = clockSettings,
            currentTime = currentTime,
            currentDate = currentDate,
            currentYear = currentYear,
            clockSize = clockSize,
            dateSize = dateSize,
            scale = scale,
            config = responsiveConfig,
            alignment = Alignment.Start
        )

        // Taking all remaining width here is what moves everything after it to the right end,
        // whatever the clock's width.
        Spacer(modifier = Modifier.weight(1f))

        // Title
        if (showTitle) {
            // The 12dp end gap is added only when the battery indicator is actually drawn after
            // the title, so the title ends flush at the right when there is no battery. That
            // happens when showBattery is false or the level is null.
            Text(
                text = titleText,
                modifier = Modifier.padding(end = if (showBattery && batteryLevel != null) 12.dp else 0.dp),
                color = colors.highlight,
                fontSize = titleSize,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
        }

        // Battery
        if (showBattery && batteryLevel != null) {
            BatteryIndicator(
                level = batteryLevel,
                isCharging = isCharging,
                scale = scale
            )
        }
    }
}

/**
 * This row accepts no title or battery arguments at all, so those items cannot appear in it. When
 * the gear is present, the weighted spacer already separates it from the clock, so no fixed 8dp
 * gap is needed.
 */
@Composable
private fun MinimalLayoutRow(
    onSettingsClick: (() -> Unit)?,
    scaledIconSize: Dp,
    showClock: Boolean,
    showDate: Boolean,
    clockSettings: ClockSettings,
    currentTime: String,
    currentDate: String,
    currentYear: String,
    clockSize: TextUnit,
    dateSize: TextUnit,
    scale: Float,
    responsiveConfig: ResponsiveConfig
) {
    val colors = LocalLauncherColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Settings gear
        if (onSettingsClick != null) {
            Icon(
                painter = painterResource(R.drawable.ic_settings),
                contentDescription = "Settings",
                modifier = Modifier
                    .size(scaledIconSize)
                    .clickable(onClick = onSettingsClick),
                tint = colors.textSecondary
            )
        }

        // The spacer pushes the clock to the right edge even when there is no gear and the row
        // holds only the clock.
        Spacer(modifier = Modifier.weight(1f))

        // Clock/Date only
        ClockDateDisplay(
            showClock = showClock,
            showDate = showDate,
            clockSettings = clockSettings,
            currentTime = currentTime,
            currentDate = currentDate,
            currentYear = currentYear,
            clockSize = clockSize,
            dateSize = dateSize,
            scale = scale,
            config = responsiveConfig,
            alignment = Alignment.End
        )
    }
}

/**
 * The row uses a Box instead of a Row, so each child is aligned against the full width on its own.
 * The title is therefore centered on the whole bar, not on the space left between the gear and the
 * clock.
 */
@Composable
private fun CenteredLayoutRow(
    onSettingsClick: (() -> Unit)?,
    scaledIconSize: Dp,
    titleText: String,
    titleSize: TextUnit,
    showTitle: Boolean,
    showClock: Boolean,
    showDate: Boolean,
    clockSettings: ClockSettings,
    currentTime: String,
    currentDate: String,
    currentYear: String,
    clockSize: TextUnit,
    dateSize: TextUnit,
    scale: Float,
    responsiveConfig: ResponsiveConfig
) {
    val colors = LocalLauncherColors.current
    Box(modifier = Modifier.fillMaxWidth()) {
        // Settings gear (left)
        if (onSettingsClick != null) {
            Icon(
                painter = painterResource(R.drawable.ic_settings),
                contentDescription = "Settings",
                modifier = Modifier
                    .size(scaledIconSize)
                    .clickable(onClick = onSettingsClick)
                    .align(Alignment.CenterStart),
                tint = colors.textSecondary
            )
        }

        // Title in center
        if (showTitle) {
            // Align Center places the title at the exact middle of the Box, regardless of whether
            // the gear or clock are present or how wide they are.
            Text(
                text = titleText,
                modifier = Modifier.align(Alignment.Center),
                color = colors.highlight,
                fontSize = titleSize,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
        }

        // Clock/Date on right
        Box(modifier = Modifier.align(Alignment.CenterEnd)) {
            // ClockDateDisplay takes no modifier parameter, so this wrapper Box provides the
            // CenterEnd alignment inside the outer Box.
            ClockDateDisplay(
                showClock = showClock,
                showDate = showDate,
                clockSettings = clockSettings,
                currentTime = currentTime,
                currentDate = currentDate,
                currentYear = currentYear,
                clockSize = clockSize,
                dateSize = dateSize,
                scale = scale,
                config = responsiveConfig,
                alignment = Alignment.End
            )
        }
    }
}

/**
 * Builds the SimpleDateFormat pattern from three settings. For example, 12-hour with seconds gives
 * "h:mm:ss a", which shows something like "3:07:09 PM". 24-hour without seconds gives "HH:mm",
 * such as "15:07". The AM/PM text comes from the default locale.
 */
private fun getFormattedTime(settings: ClockSettings): String {
    val pattern = buildString {
        if (settings.is24Hour) append("HH:mm") else append("h:mm")
        if (settings.showSeconds) append(":ss")
        if (!settings.is24Hour) append(" a")
    }
    // A fresh SimpleDateFormat is created on every call, so no formatter instance is shared
    // between calls or between composables.
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
}

private fun getFormattedDate(format: DateFormatOption): String {
    // The pattern comes from the chosen DateFormatOption and is formatted in the default locale.
    // Kotlin's uppercase() then capitalizes the result using the root locale rather than the
    // device locale.
    return SimpleDateFormat(format.pattern, Locale.getDefault()).format(Date()).uppercase()
}

private fun getFormattedYear(): String {
    // The year is kept as a separate string because ClockDateDisplay appends it to the date only
    // when the responsive config asks for extended header info.
    return SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())
}

private fun getCurrentTime(): String = SimpleDateFormat("h:mm:ss a", Locale.getDefault()).format(Date())

private fun getCurrentDate(): String = SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date()).uppercase()

/**
 * Draws nothing when both showClock and showDate are false. The analog branch is used only when
 * the settings ask for analog and the clock is shown. An analog setting with the clock hidden
 * falls through to the text branch, which then shows just the date.
 */
@Composable
private fun ClockDateDisplay(
    showClock: Boolean,
    showDate: Boolean,
    clockSettings: ClockSettings,
    currentTime: String,
    currentDate: String,
    currentYear: String,
    clockSize: TextUnit,
    dateSize: TextUnit,
    scale: Float,
    config: ResponsiveConfig,
    alignment: Alignment.Horizontal
) {
    val colors = LocalLauncherColors.current
    if (showClock || showDate) {
        if (clockSettings.isAnalog && showClock) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = alignment
            ) {
                // The face size is the config's clock size times scale. For example, a config size
                // of 40dp at scale 1.5 gives 60dp.
                AnalogClock(
                    size = config.clockSize * scale,
                    showSeconds = clockSettings.showSeconds
                )
                if (showDate) {
                    // Under the analog face, the date uses a fixed 10 × scale sp (12sp at scale
                    // 1.2) instead of the passed dateSize, so it stays small beneath the dial.
                    Text(
                        text = if (config.showExtendedHeaderInfo) "$currentDate $currentYear" else currentDate,
                        color = colors.textSecondary,
                        fontSize = (10 * scale).sp,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
        } else {
            // In text mode, the time sits above the date in one column, and both follow the
            // alignment passed in. That is End for rows with the clock on the right and Start for
            // the clock-left row.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = alignment
            ) {
                if (showClock) {
                    Text(
                        text = currentTime,
                        color = colors.textPrimary,
                        fontSize = clockSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                if (showDate) {
                    // Extended info adds the year after a space. For example, a date string of
                    // "MON, JAN 5" becomes "MON, JAN 5 2025" when the config enables it.
                    Text(
                        text = if (config.showExtendedHeaderInfo) "$currentDate $currentYear" else currentDate,
                        color = colors.textSecondary,
                        fontSize = dateSize,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
