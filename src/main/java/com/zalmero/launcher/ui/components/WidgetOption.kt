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
     * Sealed with data objects, so a when over WidgetOption can be exhaustive without else, and
     * each option compares and prints by its name.
     */
    data object Configure : WidgetOption("Configure", Icons.Default.Settings, "Widget settings")
    /**
     * Edit is described as resizing, not editing content.
     */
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
                options.forEach { option ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onChoose(option) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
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

/** The Boolean flags of [config], named as in its class. */
fun WidgetConfig.flags(): List<Pair<String, Boolean>> =
    javaClass.declaredFields.filter { it.type == Boolean::class.javaPrimitiveType }.map {
        it.isAccessible = true
        it.name to it.getBoolean(this)
    }

/** A copy of [config] with the flag [name] set to [value]; the other fields are kept. */
fun WidgetConfig.withFlag(name: String, value: Boolean): WidgetConfig {
    val fields = javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
    val args = fields.map { field ->
        field.isAccessible = true
        if (field.name == name) value else field.get(this)
    }
    val constructor = javaClass.declaredConstructors.first { it.parameterCount == fields.size }
    return constructor.newInstance(*args.toTypedArray()) as WidgetConfig
}

/** Configure: a switch for each Boolean flag of the widget's config. */
@Composable
fun WidgetConfigDialog(widget: GridWidget, onSave: (WidgetConfig) -> Unit, onDismiss: () -> Unit) {
    val colors = LocalLauncherColors.current
    var config by remember(widget) { mutableStateOf(widget.config) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.backgroundMedium,
        title = { Text("Configure ${widget.type.displayName}", color = colors.highlight) },
        text = {
            Column {
                val flags = config.flags()
                if (flags.isEmpty()) Text("No settings", color = colors.textSecondary)
                flags.forEach { (name, value) ->
                    Row(
                        modifier = Modifier.fillMaxWidth().toggleable(value) { config = config.withFlag(name, it) },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(name, color = colors.textPrimary)
                        Switch(checked = value, onCheckedChange = null)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onSave(config) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
