package com.zalmero.launcher

/**
 * Handler for drawer icon glow enabled toggle changes.
 */
internal class DrawerIconGlowEnabledChangeHandler(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.drawerIconGlowEnabled = enabled
        // Independent of dock glow; each has its own stored flag.
        activity.settingsManager.drawerIconGlowEnabled = enabled
    }
}
