package com.zalmero.launcher

/**
 * Handler for dock icon glow enabled toggle changes.
 */
internal class DockIconGlowEnabledChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.dockIconGlowEnabled = enabled
        // Changes only the dock flag; drawer glow is left alone.
        activity.settingsManager.dockIconGlowEnabled = enabled
    }
}
