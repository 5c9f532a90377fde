/*
 * Copies the new drawerVisibleRowsPhone value into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class DrawerVisibleRowsPhoneListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.drawerVisibleRowsPhone = value
        activity.settingsManager.drawerVisibleRowsPhone = value
    }
}
