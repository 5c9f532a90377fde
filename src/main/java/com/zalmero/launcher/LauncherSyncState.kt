/*
 * Groups the theme with the drizzle and snow flags as one value, compared field by field.
 */
package com.zalmero.launcher

import com.zalmero.launcher.ui.theme.LauncherThemeType

data class LauncherSyncState(
    val theme: LauncherThemeType,
    val isDrizzleEnabled: Boolean,
    val isSnowEnabled: Boolean
)
