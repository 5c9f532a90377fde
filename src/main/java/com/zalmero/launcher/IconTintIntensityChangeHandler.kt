/*
 * Copies each new icon tint intensity, with no range check, onto the activity and then its
 * settingsManager.
 */
package com.zalmero.launcher

/**
 * Handler for icon tint intensity changes.
 */
internal class IconTintIntensityChangeHandler(private val activity: LauncherActivity) : (Float) -> Unit {
    override fun invoke(intensity: Float) {
        activity.iconTintIntensity = intensity
        activity.settingsManager.iconTintIntensity = intensity
    }
}
