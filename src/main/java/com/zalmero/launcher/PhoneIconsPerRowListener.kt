/*
 * Copies the new phoneIconsPerRow count into the activity field and settingsManager.
 */
package com.zalmero.launcher

internal class PhoneIconsPerRowListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.phoneIconsPerRow = value
        activity.settingsManager.phoneIconsPerRow = value
    }
}
