package com.zalmero.launcher.data

/**
 * Usage time of an app, by package name.
 */
data class AppUsageInfo(
    val packageName: String,
    val usageTimeMillis: Long
)
