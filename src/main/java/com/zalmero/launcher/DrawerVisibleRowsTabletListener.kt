/*
 * Copies the new drawerVisibleRowsTablet value into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class DrawerVisibleRowsTabletListener(private val activity: LauncherActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.drawerVisibleRowsTablet = value
        activity.settingsManager.drawerVisibleRowsTablet = value
    }
}
