/*
 * A launchable app entry, plus a case-insensitive label filter for searching a list of them.
 */
package com.zalmero.launcher.ui.components

import android.graphics.drawable.Drawable

/**
 * A launchable activity as shown in the drawer, the dock and the home shortcuts.
 */
data class AppItem(
    val label: String,
    val packageName: String,
    val activityName: String,
    val icon: Drawable
)

/**
 * Apps whose label contains the query, ignoring case; a blank query keeps every app.
 */
fun filterApps(apps: List<AppItem>, query: String): List<AppItem> {
    if (query.isBlank()) return apps
    /**
     * Surrounding spaces are dropped, so " ma " matches "Maps" and "Camera".
     */
    val needle = query.trim()
    return apps.filter { it.label.contains(needle, ignoreCase = true) }
}
