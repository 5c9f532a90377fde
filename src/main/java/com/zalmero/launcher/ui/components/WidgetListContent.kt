/*
 * Builds the add-widget dialog. WidgetPicker shows a header row with a title and a close button,
 * then a LazyColumn whose content is a WidgetListContent. WidgetListContent emits one
 * WidgetTypeItem per WidgetType entry. A click turns that type into a new GridWidget and hands it
 * to onWidgetSelected. Selecting a widget never calls onDismiss, so closing the dialog after a
 * choice is up to whoever owns the callbacks.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import androidx.compose.foundation.lazy.items
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetType
import com.zalmero.launcher.data.getDefaultConfig

internal class WidgetListContent(
    private val targetPosition: WidgetPosition?,
    private val onWidgetSelected: (GridWidget) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows follow enum declaration order. No key is given, so each row is identified by its
        // position in the list.
        scope.items(items = WidgetType.entries) { type ->
            WidgetTypeItem(
                type = type,
                onClick = {
                    // Without a target cell the widget is placed at the top-left corner.
                    val position = targetPosition ?: WidgetPosition(0, 0)
                    onWidgetSelected(
                        GridWidget(
                            type = type,
                            position = position.copy(
                                columnSpan = type.minColumnSpan,
                                rowSpan = type.minRowSpan,
                            ),
                            config = getDefaultConfig(type),
                        )
                    )
                },
            )
        }
    }
}

/** One row of the widget picker: the type's name and description. */
@Composable
fun WidgetTypeItem(type: WidgetType, onClick: () -> Unit) {
    // Colours come from the composition local, so each row follows the theme provided above the
    // dialog.
    val colors = LocalLauncherColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Text(type.displayName, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(type.description, color = colors.textSecondary, fontSize = 12.sp)
    }
}

/** The widget picker: one row per widget type for the long-pressed cell, and a close button. */
@Composable
fun WidgetPicker(
    targetPosition: WidgetPosition?,
    onWidgetSelected: (GridWidget) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalLauncherColors.current
    // Back press and taps outside the dialog both go to onDismiss, the same callback as the close
    // button.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.backgroundDark)
        ) {
            // SpaceBetween pushes the title to the left edge and the close icon to the right.
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("ADD WIDGET", color = colors.highlight, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The icon object is created and invoked at once. The click target is the
                // surrounding Box, not the icon.
                Box(modifier = Modifier.clickable(onClick = onDismiss)) { CloseIconContent(colors)() }
            }
            // A new WidgetListContent is built on each recomposition from the current
            // targetPosition and callback.
            LazyColumn(content = WidgetListContent(targetPosition, onWidgetSelected))
        }
    }
}
