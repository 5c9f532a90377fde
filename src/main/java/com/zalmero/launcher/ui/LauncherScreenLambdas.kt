package com.zalmero.launcher.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.ui.components.widgets.AdaptiveClockWidget
import com.zalmero.launcher.ui.components.widgets.AdaptiveUsageWidget
import com.zalmero.launcher.ui.components.widgets.AtAGlanceWidget
import com.zalmero.launcher.ui.components.widgets.ContactsWidget
import com.zalmero.launcher.ui.components.widgets.MiniGamesWidget
import com.zalmero.launcher.ui.components.widgets.MusicButtonsWidget
import com.zalmero.launcher.ui.components.widgets.MusicControlWidget
import com.zalmero.launcher.ui.components.widgets.QuickActionsWidget

// Cacheados como singletons - criados UMA vez na classe, reusados a cada recomposição
internal object LauncherScreenLambdas {
    /**
     * All eight share the (GridWidget, Dp, Dp) signature, so any of them can fill the same widget
     * slot; width and height pass through unchanged. Being fixed instances, they compare equal
     * across recompositions, so a composable receiving one as a parameter does not see it change.
     * Only the clock adds a fourth argument, always false here, and screen time its permission
     * request.
     */
    val clockWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> AdaptiveClockWidget(widget, w, h, false) }
    val screenTimeWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h ->
            val context = LocalContext.current
            // The prompt's tap opens the system's usage-access settings
            AdaptiveUsageWidget(widget, w.value, h.value, onRequestPermission = {
                context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            })
        }
    val quickActionsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> QuickActionsWidget(widget, w, h) }
    val contactsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> ContactsWidget(widget, w, h) }
    val atAGlanceWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> AtAGlanceWidget(widget, w, h) }
    val musicControlWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> MusicControlWidget(widget, w, h) }
    val musicButtonsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> MusicButtonsWidget(widget, w, h) }
    val miniGamesWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit =
        { widget, w, h -> MiniGamesWidget(widget, w, h) }
}
