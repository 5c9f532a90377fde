/*
 * Used as an (IconShapeMode) -> Unit callback, it stores the chosen dock icon shape on the
 * activity and its settingsManager.
 */
package com.zalmero.launcher

import com.zalmero.launcher.data.IconShapeMode

/**
 * Handler for dock icon shape mode changes.
 */
internal class DockIconShapeModeChangeHandler(private val activity: LauncherActivity) : (IconShapeMode) -> Unit {
    override fun invoke(mode: IconShapeMode) {
        activity.dockIconShapeMode = mode
        activity.settingsManager.dockIconShapeMode = mode
    }
}
