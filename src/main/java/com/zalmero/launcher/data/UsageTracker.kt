/*
 * Reports today's app usage from the system's usage statistics. todayUsage queries the span from
 * local midnight to now and keeps only apps with foreground time. The total and the top-apps list
 * are both built from that map. Both are empty until hasUsagePermission is true, so callers check
 * it first; formatDuration renders either value.
 */
package com.zalmero.launcher.data

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import java.util.Calendar

/**
 * Today's screen time from UsageStatsManager, counted since local midnight.
 */
class UsageTracker(private val context: Context) {

    /**
     * The manager is fetched once and reused by every todayUsage query.
     */
    private val usageStatsManager =
        context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

    /** True when the user has granted usage access to this package. */
    fun hasUsagePermission(): Boolean {
        // Usage access is an app-op rather than a runtime permission, so it is checked through
        // AppOpsManager.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow is deprecated on newer API levels but still returns the op's mode for
        // this uid and package.
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            context.packageName
        )
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both read as no access.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** Total foreground time of all apps today, in milliseconds. */
    fun getTodayScreenTime(): Long = todayUsage().values.sum()

    /** The apps used longest today as (label, milliseconds), largest first. */
    fun getTopApps(limit: Int): List<Pair<String, Long>> =
        todayUsage().entries
            .sortedByDescending { it.value }
            .take(limit)
            .map { (packageName, millis) -> labelOf(packageName) to millis }

    /** "2h 5m" from an hour upward, else "5m". */
    fun formatDuration(millis: Long): String {
        // Integer division drops partial minutes, so 7,500,000 ms becomes 125 minutes, giving "2h
        // 5m", and 59,999 ms gives "0m".
        val totalMinutes = millis / 60_000L
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    /**
     * Maps package name to today's foreground milliseconds. Each call runs a fresh query, so the
     * total and the top list can differ slightly when read moments apart.
     */
    private fun todayUsage(): Map<String, Long> {
        // Midnight is taken in the device's default time zone, so "today" follows the local clock.
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // The query runs up to the current moment.
        val end = System.currentTimeMillis()
        // Apps with zero foreground time are dropped, so they never appear in getTopApps and do
        // not affect the sum.
        return usageStatsManager.queryAndAggregateUsageStats(start, end)
            .mapValues { it.value.totalTimeInForeground }
            .filterValues { it > 0 }
    }

    /**
     * Falls back to the raw package name when the package can no longer be found, for example
     * after it was uninstalled today.
     */
    private fun labelOf(packageName: String): String = try {
        val pm = context.packageManager
        // getApplicationInfo throws NameNotFoundException for a missing package, and that
        // exception is caught below.
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        packageName
    }
}
