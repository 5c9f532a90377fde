/*
 * Used as an (IconShapeMode) -> Unit callback, it stores the chosen drawer icon shape on the
 * activity and its settingsManager.
 */
package com.zalmero.launcher

import com.zalmero.launcher.data.IconShapeMode

/**
 * Handler for drawer icon shape mode changes.
 */
internal class DrawerIconShapeModeChangeHandler(private val activity: LauncherActivity) : (IconShapeMode) -> Unit {
    override fun invoke(mode: IconShapeMode) {
        activity.drawerIconShapeMode = mode
        activity.settingsManager.drawerIconShapeMode = mode
    }
}
