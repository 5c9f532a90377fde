/*
 * Pairs an app's package and activity names with an optional widget id, which is null by default.
 */
package com.zalmero.launcher.ui.components

data class PopupWidgetConfig(
    val appPackageName: String,
    val appActivityName: String,
    val widgetId: Int? = null
)
