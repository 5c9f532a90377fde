/*
 * Copies the new drawerFullExpand value into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class DrawerFullExpandListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.drawerFullExpand = value
        activity.settingsManager.drawerFullExpand = value
    }
}
