/*
 * Copies the new headerShowBattery flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class HeaderShowBatteryListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.headerShowBattery = value
        activity.settingsManager.headerShowBattery = value
    }
}
