/*
 * Used as an (IconTintMode) -> Unit callback, it stores the chosen tint mode on the activity and
 * its settingsManager.
 */
package com.zalmero.launcher

import com.zalmero.launcher.data.IconTintMode

/**
 * Handler for icon tint mode changes.
 */
internal class IconTintModeChangeHandler(private val activity: LauncherActivity) : (IconTintMode) -> Unit {
    override fun invoke(mode: IconTintMode) {
        activity.iconTintMode = mode
        activity.settingsManager.iconTintMode = mode
    }
}
