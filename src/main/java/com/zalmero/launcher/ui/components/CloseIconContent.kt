/*
 * Draws the standard close icon tinted with the theme's secondary text colour. It is built from a
 * colour set and then invoked inside a composable. Click handling is left to the caller.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.zalmero.launcher.ui.theme.LauncherAppColors

internal class CloseIconContent(
    private val colors: LauncherAppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colors.textSecondary,
        )
    }
}
