/*
 * Copies the new showAppDrawerButton flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class ShowAppDrawerButtonListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.showAppDrawerButton = value
        activity.settingsManager.showAppDrawerButton = value
    }
}
