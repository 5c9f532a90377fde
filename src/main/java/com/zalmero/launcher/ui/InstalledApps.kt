/*
 * Lists every activity that appears in the device launcher. It is read fresh from PackageManager
 * on each call, with labels and icons loaded at once.
 */
package com.zalmero.launcher.ui

import android.content.Context
import android.content.Intent
import com.zalmero.launcher.ui.components.AppItem

/**
 * Every launchable activity (ACTION_MAIN with CATEGORY_LAUNCHER), sorted by label.
 */
fun loadInstalledApps(context: Context): List<AppItem> {
    val pm = context.packageManager
    // This is the intent a home screen uses to find app entry points; an app with several launcher
    // activities yields several items.
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    // Sorting on the lowercased label makes the order ignore case, so "calc" sits beside
    // "Calendar".
    return pm.queryIntentActivities(intent, 0).map { info ->
        AppItem(
            label = info.loadLabel(pm).toString(),
            packageName = info.activityInfo.packageName,
            activityName = info.activityInfo.name,
            icon = info.loadIcon(pm)
        )
    }.sortedBy { it.label.lowercase() }
}
