/*
 * Renders a launcher grid widget that shows today's screen time and picks one of four layouts from
 * the widget's column and row span. AdaptiveUsageWidget holds all the state. A polling loop checks
 * the usage permission once a minute and, while it is granted, reloads the total screen time and
 * the top-app list from one shared UsageTracker. Without permission a tappable prompt hands the
 * tap to the caller. With permission the main composable derives a formatted time and a 0..1
 * fraction of the configured daily limit, then passes them to private layouts that only draw; the
 * two larger layouts also format per-app durations and scale each app against the busiest one.
 */
package com.zalmero.launcher.ui.components.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.R
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.UsageTracker
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

/**
 * Adaptive Usage Widget that displays screen time at different size levels.
 *
 * Layouts:
 * - 2×1: Small usage layout (icon + total time)
 * - 3×1: Medium usage layout (icon + time + progress)
 * - 4×1/2×2: Large usage layout (header + time + progress + top 3 apps)
 * - Other spans: Extra-large usage layout (full report with top 5 apps)
 *
 * If usage permission is not granted, shows a permission prompt.
 */
@Composable
fun AdaptiveUsageWidget(
    widget: GridWidget,
    width: Float,
    height: Float,
    onRequestPermission: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Theme colours come from a composition local, so each composable below reads them itself
    // instead of receiving them as parameters.
    val colors = LocalLauncherColors.current
    val context = LocalContext.current
    // remember with no keys keeps one tracker for as long as this widget stays in composition, so
    // the polling loop and the formatting calls below share the same instance.
    val usageTracker = remember { UsageTracker(context) }

    // The as? cast yields null when the config is null or another widget's config type, and the
    // elvis operator then falls back to a default ScreenTimeConfig, so the code below never sees a
    // missing config.
    val config = widget.config as? WidgetConfig.ScreenTimeConfig
        ?: WidgetConfig.ScreenTimeConfig()

    // These three states start at zero, false and empty, so the first frame shows the permission
    // prompt until the first pass of the loop below has run.
    var screenTimeMillis by remember { mutableLongStateOf(0L) }
    var hasPermission by remember { mutableStateOf(false) }
    var topApps by remember { mutableStateOf<List<Pair<String, Long>>>(emptyList()) }

    // Refresh usage data periodically
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the widget enters composition and is
        // cancelled when it leaves; the loop ends only through that cancellation at the suspending
        // delay.
        while (true) {
            // Permission is checked again on every pass, so granting it in system settings shows
            // data within a minute. If it is revoked, the old numbers stay in state but are hidden
            // behind the prompt.
            hasPermission = usageTracker.hasUsagePermission()
            if (hasPermission) {
                screenTimeMillis = usageTracker.getTodayScreenTime()
                // The tracker is asked for 5 top apps; the extra-large layout shows the whole list
                // and the large layout keeps only the first 3.
                topApps = usageTracker.getTopApps(5)
            }
            // The first check runs at once and only later passes wait, so data appears on the
            // first frame after the effect starts rather than a minute later.
            delay(60_000L) // Refresh every 60 seconds
        }
    }

    // Layout choice depends only on these two grid spans; the width and height parameters play no
    // part in it.
    val colSpan = widget.position.columnSpan
    val rowSpan = widget.position.rowSpan

    // Determine which layout to use based on grid span dimensions
    val isSmallUsage = colSpan == 2 && rowSpan == 1
    // The flags need exact span matches, so spans such as 1×1, 3×2 or 4×2 match none of them and
    // fall through to the extra-large layout.
    val isMediumUsage = colSpan == 3 && rowSpan == 1
    val isLargeUsage = (colSpan == 4 && rowSpan == 1) || (colSpan == 2 && rowSpan == 2)
    // Any other span = Extra-large usage

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // While the flag is false no usage numbers are drawn, whatever values the state still
        // holds.
        if (!hasPermission) {
            PermissionPrompt(
                isCompact = isSmallUsage,
                onRequestPermission = onRequestPermission
            )
        } else {
            // The same tracker that supplies the milliseconds turns them into display text, so the
            // header and per-app times share one format.
            val formattedTime = usageTracker.formatDuration(screenTimeMillis)
            // Converts the configured hours to milliseconds; for example, 4 hours gives 4 ×
            // 3,600,000 = 14,400,000 ms.
            val dailyLimitMillis = config.dailyLimitHours * 60 * 60 * 1000
            // For 3 hours used against a 4-hour limit, the division gives 10,800,000 / 14,400,000
            // = 0.75. Usage past the limit is clamped to 1, so the bars stop at full.
            val progress = (screenTimeMillis.toFloat() / dailyLimitMillis).coerceIn(0f, 1f)

            // The spans make the three flags mutually exclusive, so the order of the branches does
            // not change which layout is chosen.
            when {
                isSmallUsage -> {
                    // 2×1: Icon + total time only
                    SmallUsageLayout(
                        formattedTime = formattedTime,
                        progress = progress
                    )
                }
                isMediumUsage -> {
                    // 3×1: Icon + time + progress bar
                    MediumUsageLayout(
                        formattedTime = formattedTime,
                        progress = progress,
                        dailyLimit = config.dailyLimitHours
                    )
                }
                // take(3) keeps the first three entries of the tracker's list, so their order
                // decides which apps the large layout shows.
                isLargeUsage -> {
                    // 4×1/2×2: Header + time + progress + top 3 apps
                    LargeUsageLayout(
                        formattedTime = formattedTime,
                        progress = progress,
                        dailyLimit = config.dailyLimitHours,
                        topApps = topApps.take(3),
                        usageTracker = usageTracker
                    )
                }
                else -> {
                    // Other spans: Full usage report with top 5 apps
                    ExtraLargeUsageLayout(
                        formattedTime = formattedTime,
                        progress = progress,
                        dailyLimit = config.dailyLimitHours,
                        topApps = topApps,
                        usageTracker = usageTracker
                    )
                }
            }
        }
    }
}

/**
 * The whole column is clickable, so a tap on the icon or the text requests permission. The compact
 * variant shrinks the icon and text to fit a 2×1 cell.
 */
@Composable
private fun PermissionPrompt(
    isCompact: Boolean,
    onRequestPermission: () -> Unit
) {
    val colors = LocalLauncherColors.current
    Column(
        modifier = Modifier.clickable(onClick = onRequestPermission).padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_clock),
            contentDescription = "Screen time",
            modifier = Modifier.size(if (isCompact) 20.dp else 24.dp),
            tint = colors.textSecondary
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = if (isCompact) "Tap to enable" else "Tap to enable screen time",
            color = colors.textSecondary,
            fontSize = if (isCompact) 10.sp else 12.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Lays out the clock icon and the formatted time in one centred row; no bar is drawn in this
 * layout.
 */
@Composable
private fun SmallUsageLayout(
    formattedTime: String,
    progress: Float
) {
    val colors = LocalLauncherColors.current
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_clock),
            contentDescription = "Screen time",
            modifier = Modifier.size(24.dp),
            tint = colors.accent
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = formattedTime,
            color = colors.highlight,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * The middle column has weight 1, so it takes all width left after the icon and the limit column;
 * this pins the limit to the right edge.
 */
@Composable
private fun MediumUsageLayout(
    formattedTime: String,
    progress: Float,
    dailyLimit: Float
) {
    val colors = LocalLauncherColors.current
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Left section: icon + time
        Icon(
            painter = painterResource(R.drawable.ic_clock),
            contentDescription = "Screen time",
            modifier = Modifier.size(24.dp),
            tint = colors.accent
        )
        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "SCREEN TIME",
                color = colors.textSecondary,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp
            )
            Text(
                text = formattedTime,
                color = colors.highlight,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The bar switches to the accent colour once progress passes 0.8; for example, 0.85
            // draws in accent and exactly 0.8 still draws in highlight.
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = if (progress > 0.8f) colors.accent else colors.highlight,
                trackColor = colors.gridBorder
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        Column(
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "LIMIT",
                color = colors.textSecondary,
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace
            )
            // toInt() truncates the fractional hours, so a limit of 2.5 is shown as "2h".
            Text(
                text = "${dailyLimit.toInt()}h",
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * Shows a header row, a full-width progress bar and, below them, vertical bars for the apps passed
 * in. Bar heights are relative to the busiest of those apps, not to the daily limit.
 */
@Composable
private fun LargeUsageLayout(
    formattedTime: String,
    progress: Float,
    dailyLimit: Float,
    topApps: List<Pair<String, Long>>,
    usageTracker: UsageTracker
) {
    val colors = LocalLauncherColors.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_clock),
                contentDescription = "Screen time",
                modifier = Modifier.size(20.dp),
                tint = colors.accent
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Weight lets the label shrink and cut off at one line, and pushes the formatted time
            // to the right edge of the header.
            Text(
                text = "SCREEN TIME TODAY",
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp,
                maxLines = 1
            )
            Text(
                text = formattedTime,
                color = colors.highlight,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Progress bar
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = if (progress > 0.8f) colors.accent else colors.highlight,
            trackColor = colors.gridBorder
        )

        // With an empty list the whole bar section, including its spacer, is left out and the
        // progress bar is the last item.
        if (topApps.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))

            // Weight 1 inside the column gives this row all the height left under the header and
            // progress bar; AppBarItem's own weighted track then fills that height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The elvis fallback of 1 applies only to an empty list, which the isNotEmpty
                // check above already excludes.
                val maxTime = topApps.maxOfOrNull { it.second } ?: 1L
                // Each app is scaled against the busiest one; for times of 60, 30 and 15 minutes
                // the bars come out at 1.0, 0.5 and 0.25.
                topApps.forEach { (appName, time) ->
                    val barHeight = (time.toFloat() / maxTime).coerceIn(0f, 1f)
                    AppBarItem(
                        appName = appName.take(8),
                        progress = barHeight,
                        time = usageTracker.formatDuration(time),
                    )
                }
            }
        }
    }
}

/**
 * Lays out a header with the time on the left and the limit pushed to the right, a thick progress
 * bar, then a list of every app passed in. Each row has its own bar scaled to the busiest app.
 */
@Composable
private fun ExtraLargeUsageLayout(
    formattedTime: String,
    progress: Float,
    dailyLimit: Float,
    topApps: List<Pair<String, Long>>,
    usageTracker: UsageTracker
) {
    val colors = LocalLauncherColors.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_clock),
                contentDescription = "Screen time",
                modifier = Modifier.size(24.dp),
                tint = colors.accent
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = "SCREEN TIME TODAY",
                    color = colors.textSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )
                Text(
                    text = formattedTime,
                    color = colors.highlight,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            // A weighted spacer between the two header columns pushes the limit column to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "Daily limit",
                    color = colors.textSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = "${dailyLimit.toInt()} hours",
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Progress bar
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = if (progress > 0.8f) colors.accent else colors.highlight,
            trackColor = colors.gridBorder
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Top apps list
        Text(
            text = "TOP APPS",
            color = colors.textSecondary,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Weight 1 gives the app list all the height left under the header; rows are 6 dp apart.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This layout has no empty-list check: with no apps the forEach draws nothing and the
            // fallback of 1 is never divided by.
            val maxTime = topApps.maxOfOrNull { it.second } ?: 1L
            topApps.forEach { (appName, time) ->
                AppListItem(
                    appName = appName,
                    time = usageTracker.formatDuration(time),
                    progress = (time.toFloat() / maxTime).coerceIn(0f, 1f)
                )
            }
        }
    }
}

/**
 * Lays out one vertical bar in a fixed 48 dp column, with the app name and time under it. The grey
 * track takes all height left after the two text lines, because its weight applies inside the
 * column, so the parent row must give this item a bounded height.
 */
@Composable
private fun AppBarItem(
    appName: String,
    progress: Float,
    time: String
) {
    val colors = LocalLauncherColors.current
    Column(
        modifier = Modifier.width(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .width(24.dp)
                .weight(1f)
                .clip(RoundedCornerShape(4.dp))
                .background(colors.gridBorder),
            contentAlignment = Alignment.TopStart
        ) {
            // align(BottomCenter) overrides the box's TopStart alignment for this child, and
            // fillMaxHeight(progress) sets its height as a fraction of the track; 0.5, for
            // example, fills the lower half, so bars grow upward.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(progress)
                    .align(Alignment.BottomCenter)
                    .background(colors.accent)
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Both labels are held to one line so that each item's text takes a fixed height and all
        // bars in the row line up.
        Text(
            text = appName,
            color = colors.textSecondary,
            fontSize = 8.sp,
            fontFamily = FontFamily.Monospace,
            maxLines = 1
        )
        Text(text = time, color = colors.textPrimary, fontSize = 8.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
    }
}

/**
 * Lays out one list row with the name on the left, the time on the right and a thin bar
 * underneath.
 */
@Composable
private fun AppListItem(
    appName: String,
    time: String,
    progress: Float
) {
    val colors = LocalLauncherColors.current
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1 lets a long name take the free width and stop at one line, while the time
            // keeps its full width at the right edge.
            Text(
                text = appName,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                maxLines = 1
            )
            Text(
                text = time,
                color = colors.textSecondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        // Unlike the total bar, this bar is always accent-coloured, because its fraction compares
        // the app with the busiest app rather than with the daily limit.
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .clip(RoundedCornerShape(1.5.dp)),
            color = colors.accent,
            trackColor = colors.gridBorder
        )
    }
}
