package com.zalmero.launcher.data

/**
 * A pinned app, identified by its package and launcher activity.
 */
data class ShortcutInfo(
    val packageName: String,
    val activityName: String
)
