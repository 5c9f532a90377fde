package com.zalmero.launcher

import com.zalmero.launcher.ui.components.AppItem

internal class AddDockAppListener(private val activity: LauncherActivity) : (AppItem) -> Unit {
    override fun invoke(app: AppItem) {
        // With no grid state yet, the tap is dropped and nothing is saved.
        val currentState = activity.widgetGridState ?: return
        val currentDockConfig = currentState.dockConfig
        val newDockConfig = currentDockConfig.addApp(app.packageName)
        // Builds a new state instead of editing the old one, then assigns and saves it.
        val newState = currentState.copy(dockConfig = newDockConfig)
        activity.widgetGridState = newState
        activity.widgetLayoutManager.saveWidgetGridState(newState)
    }
}
