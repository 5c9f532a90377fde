/*
 * Adds the given app's package to the dock. It reads the activity's current grid state, applies
 * the device's dock limit, and adds the app. It then swaps in the updated copy and saves it.
 */
package com.zalmero.launcher

import com.zalmero.launcher.ui.components.AppItem
import com.zalmero.launcher.util.ScreenSizeClass
import com.zalmero.launcher.util.calculateScreenSizeClass

internal class AddDockAppListener(private val activity: LauncherActivity) : (AppItem) -> Unit {
    override fun invoke(app: AppItem) {
        // Nothing changes until a grid state has been loaded.
        val currentState = activity.widgetGridState ?: return
        val currentDockConfig = currentState.dockConfig
        // The dock fills up to the phone or tablet maximum set by the user
        val isTablet = calculateScreenSizeClass(activity) != ScreenSizeClass.COMPACT
        val maxApps = if (isTablet) activity.tabletDockMaxApps else activity.phoneDockMaxApps
        // maxApps is copied in before addApp so the current setting replaces the stored one.
        val newDockConfig = currentDockConfig.copy(maxApps = maxApps).addApp(app.packageName)
        val newState = currentState.copy(dockConfig = newDockConfig)
        activity.widgetGridState = newState
        activity.widgetLayoutManager.saveWidgetGridState(newState)
    }
}
