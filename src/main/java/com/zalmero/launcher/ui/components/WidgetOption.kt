/*
 * Defines the five long-press choices for a widget and two dialogs built on them: one lists the
 * choices and reports a tap through onChoose, and the other edits a widget's configuration through
 * on/off switches. The configure dialog keeps a draft copy of the widget's config and asks the
 * flags extension which switches that config type has. When a row is tapped, the draft is replaced
 * with that flag's setter result. Only Save passes the draft to onSave; Cancel and dismissing pass
 * nothing back.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed class representing the different options available for a widget
 */
sealed class WidgetOption(val label: String, val icon: ImageVector, val description: String) {
    /**
     * Label and description are shown as they are in the options dialog. As data objects, each
     * option is a single instance that can be matched in a when or compared with ==.
     */
    data object Configure : WidgetOption("Configure", Icons.Default.Settings, "Widget settings")
    data object Edit : WidgetOption("Edit", Icons.Default.Edit, "Resize widget")
    data object Move : WidgetOption("Move", Icons.Default.ArrowForward, "Relocate widget")
    data object Unstack : WidgetOption("Unstack", Icons.Default.Close, "Separate widgets")
    data object Remove : WidgetOption("Remove", Icons.Default.Delete, "Remove from home")
}

/** The long-press choices for a widget, each with its description. */
@Composable
fun WidgetOptionsDialog(
    title: String,
    options: List<WidgetOption>,
    onChoose: (WidgetOption) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalLauncherColors.current
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.backgroundMedium,
        title = { Text(title, color = colors.highlight) },
        text = {
            Column {
                // Rows follow the list order given by the caller, so the caller decides which
                // options appear. A tap only calls onChoose, and closing the dialog after a choice
                // is up to the caller.
                options.forEach { option ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onChoose(option) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has no content description because the label text beside it
                        // names the option.
                        Icon(option.icon, contentDescription = null, tint = colors.accent)
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            Text(option.label, color = colors.textPrimary)
                            Text(option.description, color = colors.textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** A switch of Configure: its label, its value, and the config with it set to a new value. */
class ConfigFlag(val label: String, val value: Boolean, val set: (Boolean) -> WidgetConfig)

/** The flags of this config that its widget reads, under readable labels. */
fun WidgetConfig.flags(): List<ConfigFlag> = when (this) {
    is WidgetConfig.ClockConfig -> listOf(
        ConfigFlag("Show analog face", showAnalog) { copy(showAnalog = it) },
        ConfigFlag("Show digital time", showDigital) { copy(showDigital = it) },
        ConfigFlag("Show date", showDate) { copy(showDate = it) },
        ConfigFlag("Show next event", showNextEvent) { copy(showNextEvent = it) }
    )
    is WidgetConfig.WeatherConfig -> listOf(
        ConfigFlag("Show temperature", showTemperature) { copy(showTemperature = it) },
        ConfigFlag("Show hourly forecast", showHourly) { copy(showHourly = it) }
    )
    is WidgetConfig.AtAGlanceConfig -> listOf(
        ConfigFlag("Show weather", showWeather) { copy(showWeather = it) },
        ConfigFlag("Show next event", showNextEvent) { copy(showNextEvent = it) },
        ConfigFlag("Show commute", showCommute) { copy(showCommute = it) }
    )
    is WidgetConfig.MusicControlConfig -> listOf(
        ConfigFlag("Show album art", showAlbumArt) { copy(showAlbumArt = it) },
        ConfigFlag("Show progress", showProgress) { copy(showProgress = it) }
    )
    is WidgetConfig.CalendarConfig -> listOf(ConfigFlag("Show week view", showWeekView) { copy(showWeekView = it) })
    is WidgetConfig.GameMusicPlaylistConfig -> listOf(ConfigFlag("Shuffle", shuffle) { copy(shuffle = it) })
    is WidgetConfig.MiniGamesConfig -> listOf(ConfigFlag("Show labels", showLabels) { copy(showLabels = it) })
    else -> emptyList()
}

/** Configure: a switch for each flag that the widget reads. */
@Composable
fun WidgetConfigDialog(widget: GridWidget, onSave: (WidgetConfig) -> Unit, onDismiss: () -> Unit) {
    val colors = LocalLauncherColors.current
    // Keyed on widget: showing another widget restarts the draft from its config, while the same
    // widget keeps unsaved edits across recompositions.
    var config by remember(widget) { mutableStateOf(widget.config) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.backgroundMedium,
        title = { Text("Configure ${widget.type.displayName}", color = colors.highlight) },
        text = {
            Column {
                // Recomputed from the draft on each recomposition, so values and setters follow
                // the latest edit. For example, a ClockConfig with showDate false gives a row
                // whose tap calls copy(showDate = true). That result becomes the draft, and the
                // next pass shows that switch on.
                val flags = config.flags()
                // Config types not matched in flags get an empty list, and Save then returns the
                // config unchanged.
                if (flags.isEmpty()) Text("No settings", color = colors.textSecondary)
                // The whole row is toggleable, so tapping the label also flips the flag, with
                // toggleable passing the negated value to the setter.
                flags.forEach { flag ->
                    Row(
                        modifier = Modifier.fillMaxWidth().toggleable(flag.value) { config = flag.set(it) },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(flag.label, color = colors.textPrimary)
                        // A null onCheckedChange makes the switch display-only, leaving taps to
                        // the row's toggleable so one tap is not handled twice.
                        Switch(checked = flag.value, onCheckedChange = null)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onSave(config) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
