/*
 * Stores the chosen HeaderLayout on the activity, then passes the same value to settingsManager's
 * headerLayout.
 */
package com.zalmero.launcher

import com.zalmero.launcher.data.HeaderLayout

internal class HeaderLayoutListener(private val activity: LauncherActivity) : (HeaderLayout) -> Unit {
    override fun invoke(value: HeaderLayout) {
        activity.headerLayout = value
        activity.settingsManager.headerLayout = value
    }
}
