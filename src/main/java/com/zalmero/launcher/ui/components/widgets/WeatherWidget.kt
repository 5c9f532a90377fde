/*
 * Draws weather from a WeatherData that arrives ready-made; nothing here fetches, caches or
 * converts it. The same data feeds three views of rising detail: a grid widget trimmed by its
 * config, a small pill button, and a full-screen dialog that prints every field, including the
 * optional air-quality line. Numbers are shown as given, with units added only as fixed text, so
 * whoever fills WeatherData decides their scale.
 */
package com.zalmero.launcher.ui.components.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/** Current weather: icon, temperature, condition and place; the next hours when the config asks. */
@Composable
fun WeatherWidget(widget: GridWidget, width: Dp, height: Dp, weatherData: WeatherData, modifier: Modifier = Modifier) {
    val colors = LocalLauncherColors.current
    // A missing config, or one of another widget type, falls back to WeatherConfig's defaults.
    val config = widget.config as? WidgetConfig.WeatherConfig ?: WidgetConfig.WeatherConfig()
    Column(
        modifier = modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is plain text, so any glyph string works. It is shown even when the
            // temperature is hidden.
            Text(weatherData.icon, fontSize = 24.sp)
            if (config.showTemperature) {
                Text("${weatherData.temperature}°", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        Text(weatherData.condition, color = colors.textSecondary, fontSize = 11.sp)
        Text(weatherData.location, color = colors.accent, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        // At most four hourly entries are shown. A shorter forecast shows fewer, and an empty one
        // leaves an empty row.
        if (config.showHourly) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                weatherData.hourlyForecast.take(4).forEach { hour ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(hour.hour, color = colors.textSecondary, fontSize = 9.sp)
                        Text(hour.icon, fontSize = 12.sp)
                        Text("${hour.temp}°", color = colors.textPrimary, fontSize = 10.sp)
                    }
                }
            }
        }
    }
}

/** The home screen's weather button: current icon and temperature. */
@Composable
fun WeatherButton(weatherData: WeatherData, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalLauncherColors.current
    // padding comes after clickable and semantics, so the whole padded pill responds to taps and
    // carries the Weather label, not only the text inside it.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp))
            .background(colors.backgroundMedium)
            .clickable(onClick = onClick)
            .semantics { contentDescription = "Weather" }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(weatherData.icon, fontSize = 16.sp)
        Text(" ${weatherData.temperature}°", color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** The full forecast: current conditions, the hourly and daily lists and the air quality. */
@Composable
fun WeatherLandscape(weatherData: WeatherData, onClose: () -> Unit) {
    val colors = LocalLauncherColors.current
    // usePlatformDefaultWidth = false removes the platform's width limit on dialogs, so
    // fillMaxSize below covers the window. A back press reaches onDismissRequest and calls
    // onClose.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The whole sheet scrolls vertically, while the hourly row further down scrolls sideways,
        // so long forecasts are never clipped.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundDark)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text(weatherData.location, color = colors.highlight, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The close icon is the only on-screen way out besides back. Its content
                // description lets screen readers and UI tests find it.
                Icon(
                    Icons.Default.Close, contentDescription = "Close weather", tint = colors.textSecondary,
                    modifier = Modifier.size(28.dp).clickable(onClick = onClose)
                )
            }
            Text("${weatherData.icon} ${weatherData.temperature}° ${weatherData.condition}", color = colors.textPrimary, fontSize = 24.sp)
            Text(
                "Feels like ${weatherData.feelsLike}°  High ${weatherData.high}°  Low ${weatherData.low}°",
                color = colors.textSecondary, fontSize = 12.sp
            )
            Text(
                "Humidity ${weatherData.humidity}%  Wind ${weatherData.windSpeed} mph  UV ${weatherData.uvIndex}  " +
                    "Pressure ${weatherData.pressure} hPa  Rain ${weatherData.precipProbability}%",
                color = colors.textSecondary, fontSize = 12.sp
            )
            // Air quality is optional. When it is null the line is left out entirely rather than
            // shown with blanks.
            weatherData.airQuality?.let {
                Text("Air quality: AQI ${it.usAqi}  PM2.5 ${it.pm25}  PM10 ${it.pm10}", color = colors.accent, fontSize = 12.sp)
            }
            Text("HOURLY", color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(12.dp)) {
                // Every hourly entry is listed here, not just the widget's first four.
                weatherData.hourlyForecast.forEach { hour ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(hour.hour, color = colors.textSecondary, fontSize = 10.sp)
                        Text(hour.icon, fontSize = 16.sp)
                        Text("${hour.temp}°", color = colors.textPrimary, fontSize = 12.sp)
                    }
                }
            }
            Text("7 DAYS", color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Prints each entry of dailyForecast in order, one row per day with its high, its low
            // and its rain chance.
            weatherData.dailyForecast.forEach { day ->
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text("${day.day} ${day.icon}", color = colors.textPrimary, fontSize = 13.sp)
                    Text("${day.high}° / ${day.low}°  ${day.precipProbability}%", color = colors.textSecondary, fontSize = 13.sp)
                }
            }
        }
    }
}
