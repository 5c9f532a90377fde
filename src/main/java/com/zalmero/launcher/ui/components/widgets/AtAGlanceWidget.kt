/*
 * Renders a glance card in the launcher grid whose content depends on how many grid columns the
 * widget spans: only weather at span 2, weather and the next event at span 3, and weather, next
 * event and commute at any other span. The entry composable resolves the widget's AtAGlanceConfig,
 * picks one of three private layouts by column span and passes them an AtAGlanceData value. Each
 * layout reads the palette from LocalLauncherColors and decides for each section whether to draw
 * it, using both the config flags and whether the matching data fields are null. No state is held.
 * Output is recomposed purely from the parameters, with data defaulting to a freshly built
 * AtAGlanceData().
 */
package com.zalmero.launcher.ui.components.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/**
 * At-a-glance widget showing weather, next event and commute.
 * The layout is chosen by the widget's column span.
 */
@Composable
fun AtAGlanceWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    data: AtAGlanceData = AtAGlanceData(),
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current
    // If the widget carries a config of another type or none at all, the safe cast yields null and
    // a default AtAGlanceConfig is used. The widget therefore still renders with whatever flags
    // that constructor defaults to.
    val config = widget.config as? WidgetConfig.AtAGlanceConfig 
        ?: WidgetConfig.AtAGlanceConfig()
    
    // Only spans of exactly 2 or 3 pick the compact layouts. Every other span, such as 1, 4 or 5,
    // reaches the else branch and gets the large layout.
    val colSpan = widget.position.columnSpan
    val isSmall = colSpan == 2
    val isMedium = colSpan == 3
    
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        when {
            // The small layout is passed only the weather flag, so event and commute data are
            // never shown at span 2. If showWeather is false, its Row has no children and the cell
            // is blank.
            isSmall -> SmallAtAGlanceLayout(data = data, showWeather = config.showWeather)
            isMedium -> MediumAtAGlanceLayout(data = data, config = config)
            else -> LargeAtAGlanceLayout(data = data, config = config)
        }
    }
}

/**
 * Span-2 layout: the weather icon glyph beside a temperature/condition column, centred in the cell
 * with 8dp padding.
 */
@Composable
private fun SmallAtAGlanceLayout(
    data: AtAGlanceData,
    showWeather: Boolean
) {
    val colors = LocalLauncherColors.current
    
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showWeather) {
            Text(text = data.weatherIcon, fontSize = 28.sp)
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    text = "${data.temperature}°",
                    color = colors.highlight,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = data.weatherCondition,
                    color = colors.textSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * Span-3 layout: weather at the start, then an optional divider and a next-event column. Commute
 * data is not shown at this size.
 */
@Composable
private fun MediumAtAGlanceLayout(
    data: AtAGlanceData,
    config: WidgetConfig.AtAGlanceConfig
) {
    val colors = LocalLauncherColors.current
    
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (config.showWeather) {
            Text(text = data.weatherIcon, fontSize = 32.sp)
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    text = "${data.temperature}°",
                    color = colors.highlight,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = data.weatherCondition,
                    color = colors.textSecondary,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        
        // Vertical separator
        if (config.showWeather && config.showNextEvent && data.nextEventTitle != null) {
            // The divider is drawn only when both neighbours will actually render. It repeats the
            // event column's own condition, including the null check on nextEventTitle, so it
            // never sits against an empty side.
            Spacer(modifier = Modifier.width(12.dp))
            Box(
                modifier = Modifier
                    .size(width = 1.dp, height = 32.dp)
                    .background(colors.gridBorder.copy(alpha = 0.5f))
            )
            Spacer(modifier = Modifier.width(12.dp))
        }
        
        if (config.showNextEvent && data.nextEventTitle != null) {
            // weight(1f) gives the event column all width left after the weather block and
            // divider. The single-line limit and ellipsis then clip a long title instead of
            // letting it push past the cell.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "NEXT",
                    color = colors.textSecondary,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp
                )
                // nextEventTitle is smart-cast to non-null here because the enclosing if has
                // already checked it.
                Text(
                    text = data.nextEventTitle,
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // When nextEventTime is null the line is simply omitted, leaving a two-line
                // column. In this layout the time uses the accent colour.
                data.nextEventTime?.let { time ->
                    Text(
                        text = time,
                        color = colors.accent,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/**
 * Layout for every span other than 2 and 3: a weather block, a divider, and a weighted column
 * stacking the next event, the commute and a fallback message.
 */
@Composable
private fun LargeAtAGlanceLayout(
    data: AtAGlanceData,
    config: WidgetConfig.AtAGlanceConfig
) {
    val colors = LocalLauncherColors.current
    
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weather section
        if (config.showWeather) {
            // The weather parts are wrapped in their own Row so they size to their content as one
            // unit, while the weighted column to the right takes the remaining width.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = data.weatherIcon, fontSize = 36.sp)
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(
                        text = "${data.temperature}°",
                        color = colors.highlight,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    Text(
                        text = data.weatherCondition,
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
        
        // Vertical separator
        if (config.showWeather && (config.showNextEvent || config.showCommute)) {
            // This divider checks only config flags, not data. With showNextEvent on,
            // nextEventTitle null and commuteTime null, the divider is still drawn, and "Nothing
            // scheduled" appears to its right.
            Spacer(modifier = Modifier.width(16.dp))
            Box(
                modifier = Modifier
                    .size(width = 1.dp, height = 36.dp)
                    .background(colors.gridBorder.copy(alpha = 0.5f))
            )
            Spacer(modifier = Modifier.width(16.dp))
        }
        
        // Events and commute section
        Column(modifier = Modifier.weight(1f)) {
            // The event row is an accent dot, a one-line title and an optional time. Unlike the
            // medium layout, the time here is drawn in textSecondary.
            if (config.showNextEvent && data.nextEventTitle != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(colors.accent)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Column {
                        Text(
                            text = data.nextEventTitle,
                            color = colors.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        data.nextEventTime?.let { time ->
                            Text(
                                text = time,
                                color = colors.textSecondary,
                                fontSize = 11.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }
            }
            
            // A commute line needs both the flag and a non-null commuteTime. If commuteDestination
            // is null, "Work" is used, so "25 min" with no destination renders as "25 min to
            // Work".
            if (config.showCommute && data.commuteTime != null) {
                // The 8dp gap is inserted only when the event row above was drawn, using the same
                // condition. A commute line shown alone therefore starts at the top of the column.
                if (config.showNextEvent && data.nextEventTitle != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "\uD83D\uDE97", fontSize = 14.sp)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "${data.commuteTime} to ${data.commuteDestination ?: "Work"}",
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            
            // Empty state
            if (!config.showNextEvent && !config.showCommute) {
                // This branch depends only on the flags, so with both sections disabled it appears
                // even if data holds an event or commute. The else-if below is the negation of
                // both row conditions combined. For example, showNextEvent on with a null title
                // and showCommute off shows "Nothing scheduled".
                Text(
                    text = "Good day ahead!",
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            } else if ((!config.showNextEvent || data.nextEventTitle == null) && (!config.showCommute || data.commuteTime == null)) {
                // This message appears when no enabled section has data, so neither row above was
                // drawn.
                Text(
                    text = "Nothing scheduled",
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}
