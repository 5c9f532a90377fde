/*
 * Renders a list of SettingRow values as a full-screen dialog. Each row carries its current value
 * and a change callback, so the panel holds no settings itself, and the caller must rebuild the
 * rows with new values for a change to show. SettingRowView picks the widget for each kind of row,
 * handing choices to a generic dropdown row and steppers to small buttons. Only the dropdown's
 * open state lives here.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/** One labelled row of the settings panel, showing its current value. */
sealed class SettingRow(val label: String) {
    /**
     * Draws only as an uppercase heading; it has no value or callback.
     */
    class Section(label: String) : SettingRow(label)
    class Toggle(label: String, val value: Boolean, val onChange: (Boolean) -> Unit) : SettingRow(label)
    /** Steps through [options] in order, e.g. 40..64 or -1 followed by 4..24; [autoValue] shows as "Auto". */
    class Stepper(
        label: String,
        val value: Int,
        val options: List<Int>,
        val onChange: (Int) -> Unit,
        val autoValue: Int? = null
    ) : SettingRow(label)
    /**
     * range bounds the slider; the value is shown with two decimals.
     */
    class Fraction(label: String, val value: Float, val range: ClosedFloatingPointRange<Float>, val onChange: (Float) -> Unit) : SettingRow(label)
    /**
     * isEnabled lets some entries be listed but not picked, and name turns each entry into its
     * menu text and header text.
     */
    class Choice<T>(
        label: String,
        val value: T,
        val entries: List<T>,
        val name: (T) -> String,
        val onChange: (T) -> Unit,
        val isEnabled: (T) -> Boolean = { true }
    ) : SettingRow(label)
    class TextInput(label: String, val value: String, val onChange: (String) -> Unit) : SettingRow(label)
}

/** The settings, as a scrollable full-screen panel of [rows] in the launcher's colours. */
@Composable
fun SettingsPanel(rows: List<SettingRow>, onClose: () -> Unit) {
    val colors = LocalLauncherColors.current
    // usePlatformDefaultWidth = false lets the content ignore the platform dialog width, so
    // fillMaxSize covers the screen. A back press or a dismiss tap calls onClose.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(colors.backgroundDark)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("SETTINGS", color = colors.highlight, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close settings",
                    tint = colors.textSecondary,
                    modifier = Modifier.size(28.dp).clickable(onClick = onClose)
                )
            }
            // Only the rows scroll; the title bar above stays fixed.
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                rows.forEach { SettingRowView(it) }
            }
        }
    }
}

@Composable
private fun SettingRowView(row: SettingRow) {
    val colors = LocalLauncherColors.current
    val rowModifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    val label: @Composable () -> Unit = { Text(row.label, color = colors.textPrimary, fontSize = 14.sp) }
    // A new SettingRow subclass needs its own branch here to be drawn. Choice rows go to the
    // generic ChoiceRow, so name, isEnabled and onChange receive entries of the row's own T.
    // TextInput passes every keystroke to onChange and shows only what the caller hands back as
    // value.
    when (row) {
        is SettingRow.Section -> Text(
            row.label.uppercase(), color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
        )
        is SettingRow.Toggle -> Row(
            modifier = rowModifier.toggleable(value = row.value, onValueChange = row.onChange),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            label()
            // The whole row is one toggleable target, so the Switch gets no callback of its own. A
            // tap anywhere on the row calls onChange with the inverse of value.
            Switch(checked = row.value, onCheckedChange = null)
        }
        is SettingRow.Stepper -> Row(rowModifier, Arrangement.SpaceBetween, Alignment.CenterVertically) {
            label()
            Row(verticalAlignment = Alignment.CenterVertically) {
                // at is -1 when value is not in options, and then both buttons jump to the first
                // option. With options [-1, 4, 5] and value 4, at is 1: decrease gives -1 and
                // increase gives 5. At either end getOrNull returns null and nothing is called.
                val at = row.options.indexOf(row.value)
                StepButton("−", "Decrease ${row.label}") { row.options.getOrNull(if (at < 0) 0 else at - 1)?.let(row.onChange) }
                Text(
                    if (row.value == row.autoValue) "Auto" else row.value.toString(),
                    color = colors.highlight, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 8.dp)
                )
                StepButton("+", "Increase ${row.label}") { row.options.getOrNull(at + 1)?.let(row.onChange) }
            }
        }
        is SettingRow.Fraction -> Column(rowModifier) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                label()
                // Two decimals, so 0.456 shows as "0.46"; the slider itself reports unrounded
                // values.
                Text("%.2f".format(row.value), color = colors.highlight, fontSize = 14.sp)
            }
            // onChange fires continuously while the thumb is dragged, not only when it is
            // released.
            Slider(
                value = row.value,
                onValueChange = row.onChange,
                valueRange = row.range,
                modifier = Modifier.semantics { contentDescription = row.label },
                colors = SliderDefaults.colors(thumbColor = colors.accent, activeTrackColor = colors.accent)
            )
        }
        is SettingRow.Choice<*> -> ChoiceRow(row, rowModifier)
        is SettingRow.TextInput -> OutlinedTextField(
            value = row.value,
            onValueChange = row.onChange,
            label = { Text(row.label) },
            singleLine = true,
            modifier = rowModifier
        )
    }
}

@Composable
private fun <T> ChoiceRow(row: SettingRow.Choice<T>, modifier: Modifier) {
    val colors = LocalLauncherColors.current
    // The open state belongs to each ChoiceRow and resets if the row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Row(modifier, Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text(row.label, color = colors.textPrimary, fontSize = 14.sp)
        Box {
            // Tapping the current value's name opens the menu anchored in this Box.
            Text(
                row.name(row.value),
                color = colors.highlight,
                fontSize = 14.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { expanded = true }
                    .semantics { contentDescription = "Choose ${row.label}" }
                    .padding(6.dp)
            )
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                row.entries.forEach { entry ->
                    val enabled = row.isEnabled(entry)
                    // Locked entries show a "(locked)" suffix and are disabled, so onClick runs
                    // only for enabled ones. It closes the menu before reporting the pick.
                    DropdownMenuItem(
                        text = { Text(if (enabled) row.name(entry) else "${row.name(entry)} (locked)") },
                        enabled = enabled,
                        onClick = {
                            expanded = false
                            row.onChange(entry)
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun StepButton(glyph: String, description: String, onClick: () -> Unit) {
    val colors = LocalLauncherColors.current
    // clip comes before background and clickable, so both the fill and the touch ripple are
    // rounded. The description gives screen readers a spoken name such as "Increase " plus the row
    // label instead of only the glyph.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(colors.backgroundMedium)
            .clickable(onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        Text(glyph, color = colors.textPrimary, fontSize = 16.sp)
    }
}
