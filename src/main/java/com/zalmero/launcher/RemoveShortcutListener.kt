/*
 * Removes the shortcut matching the app's package and activity name. Shortcuts are refreshed only
 * when settingsManager reports a removal.
 */
package com.zalmero.launcher

import com.zalmero.launcher.ui.components.AppItem

internal class RemoveShortcutListener(private val activity: LauncherActivity) : (AppItem) -> Unit {
    override fun invoke(app: AppItem) {
        val removed = activity.settingsManager.removeShortcut(app.packageName, app.activityName)
        if (removed) {
            activity.refreshShortcuts()
        }
    }
}
