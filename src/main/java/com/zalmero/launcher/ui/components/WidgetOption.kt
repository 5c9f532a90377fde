package com.zalmero.launcher.ui.components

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
