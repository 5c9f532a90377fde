/*
 * Sets the activity's widget grid state to the new value, then passes that same object to
 * widgetLayoutManager.saveWidgetGridState.
 */
package com.zalmero.launcher

import com.zalmero.launcher.data.WidgetGridState

/**
 * Handler for widget grid state changes.
 */
internal class WidgetGridStateChangeHandler(private val activity: LauncherActivity) : (WidgetGridState) -> Unit {
    override fun invoke(newState: WidgetGridState) {
        activity.widgetGridState = newState
        activity.widgetLayoutManager.saveWidgetGridState(newState)
    }
}
