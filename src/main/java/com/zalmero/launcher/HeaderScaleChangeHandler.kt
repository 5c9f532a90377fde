/*
 * Copies each new header scale, unclamped, onto the activity and then onto its settingsManager.
 */
package com.zalmero.launcher

/**
 * Handler for header scale changes.
 */
internal class HeaderScaleChangeHandler(private val activity: LauncherActivity) : (Float) -> Unit {
    override fun invoke(value: Float) {
        activity.headerScale = value
        activity.settingsManager.headerScale = value
    }
}
