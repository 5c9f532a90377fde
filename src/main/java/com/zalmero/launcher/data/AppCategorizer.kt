/*
 * Maps a package name to an AppCategory by case-insensitive substring matching against fixed
 * keyword lists, then falls back to the package manager's system flag and finally to OTHER. The
 * grouping, filtering and suggestion methods all go through categorize, so each of them works out
 * categories again on every call and shares no cached state.
 */
package com.zalmero.launcher.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.zalmero.launcher.ui.components.AppItem

/**
 * Categorizes apps based on package name heuristics.
 */
class AppCategorizer(private val context: Context) {

    /**
     * mapOf keeps insertion order, so categorize tests categories in this listing order, not enum
     * order, and the first hit wins: "com.amazon.avod" matches ENTERTAINMENT before SHOPPING's
     * "com.amazon". Short keywords such as "post" or "step" match anywhere in the name.
     */
    private val categoryPatterns: Map<AppCategory, List<String>> = mapOf(
        AppCategory.COMMUNICATION to listOf(
            "com.google.android.apps.messaging", "com.whatsapp", "org.telegram",
            "com.viber", "com.discord", "com.slack", "signal", "messenger",
            "chat", "sms", "mms", "dialer", "contacts"
        ),
        AppCategory.SOCIAL to listOf(
            "com.instagram", "com.twitter", "com.facebook", "com.snapchat",
            "com.linkedin", "com.tiktok", "com.reddit", "social", "com.tumblr"
        ),
        AppCategory.ENTERTAINMENT to listOf(
            "com.netflix", "com.hulu", "com.disney", "com.amazon.avod", "com.hbo",
            "youtube", "twitch", "game", "games", "play"
        ),
        AppCategory.MEDIA to listOf(
            "com.spotify", "com.pandora", "com.soundcloud", "music", "audio",
            "player", "podcast", "radio", "gallery", "photos", "camera"
        ),
        AppCategory.PRODUCTIVITY to listOf(
            "com.google.android.apps.docs", "com.microsoft.office", "notion",
            "trello", "evernote", "todoist", "calendar", "notes", "drive", "dropbox",
            "sheets", "slides"
        ),
        AppCategory.UTILITIES to listOf(
            "com.android.settings", "calculator", "clock", "flashlight", "weather",
            "compass", "qr", "scanner", "file", "manager", "cleaner"
        ),
        AppCategory.SHOPPING to listOf(
            "com.amazon", "com.ebay", "com.wish", "com.alibaba", "shop",
            "store", "market", "buy", "deal"
        ),
        AppCategory.FINANCE to listOf(
            "com.paypal", "com.venmo", "bank", "finance", "wallet", "money",
            "invest", "crypto", "stock", "budget", "expense"
        ),
        AppCategory.HEALTH to listOf(
            "fitness", "health", "workout", "exercise", "meditation", "sleep",
            "calorie", "diet", "running", "step", "heart"
        ),
        AppCategory.TRAVEL to listOf(
            "com.uber", "com.lyft", "maps", "navigation", "airbnb", "booking",
            "flight", "hotel", "travel", "trip", "transit"
        ),
        AppCategory.EDUCATION to listOf(
            "duolingo", "coursera", "udemy", "khan", "learn", "study",
            "education", "school", "dictionary", "translate"
        ),
        AppCategory.NEWS to listOf(
            "news", "bbc", "cnn", "nyt", "times", "post", "guardian",
            "reuters", "feed"
        )
    )

    fun categorize(packageName: String): AppCategory {
        // Every keyword is lowercase, so lowering the input makes matching case-insensitive.
        val lowerPackage = packageName.lowercase()

        for ((category, patterns) in categoryPatterns) {
            if (patterns.any { lowerPackage.contains(it) }) {
                return category
            }
        }

        // Check if it's a system app
        try {
            // Reached only when no keyword matched. A flags value of 0 asks for no extra info, and
            // a name that is not installed throws NameNotFoundException, which falls through to
            // OTHER.
            val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
            if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                return AppCategory.UTILITIES
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Ignore
        }

        return AppCategory.OTHER
    }

    /**
     * Categories with no apps are left out. Keys come out in enum declaration order, and each list
     * keeps the input order of its apps.
     */
    fun groupByCategory(apps: List<AppItem>): Map<AppCategory, List<AppItem>> {
        return apps.groupBy { categorize(it.packageName) }
            .toSortedMap(compareBy { it.ordinal })
    }

    fun getAppsInCategory(apps: List<AppItem>, category: AppCategory): List<AppItem> {
        // Works out the category of every app again on each call.
        return apps.filter { categorize(it.packageName) == category }
    }

    /**
     * For hour 20 and limit 4, with three ENTERTAINMENT apps and five SOCIAL apps, the result is
     * those three plus the first SOCIAL app.
     */
    fun getSuggestedApps(apps: List<AppItem>, hour: Int, limit: Int = 4): List<AppItem> {
        // Suggest apps based on time of day
        val priorityCategories = when {
            // Hours 0..5 and any value outside 0..23 fall to the else list.
            hour in 6..11 -> listOf(AppCategory.PRODUCTIVITY, AppCategory.COMMUNICATION, AppCategory.NEWS, AppCategory.HEALTH)
            hour in 12..17 -> listOf(AppCategory.PRODUCTIVITY, AppCategory.COMMUNICATION, AppCategory.FINANCE, AppCategory.UTILITIES)
            hour in 18..23 -> listOf(AppCategory.ENTERTAINMENT, AppCategory.SOCIAL, AppCategory.MEDIA, AppCategory.SHOPPING)
            else -> listOf(AppCategory.MEDIA, AppCategory.UTILITIES, AppCategory.HEALTH)
        }

        val suggested = mutableListOf<AppItem>()
        for (category in priorityCategories) {
            // A limit of 0 or less yields an empty list.
            if (suggested.size >= limit) break
            for (app in getAppsInCategory(apps, category)) {
                if (suggested.size >= limit) break
                // Skips an item equal to one already picked, so a repeated entry in apps is not
                // suggested twice.
                if (!suggested.contains(app)) {
                    suggested.add(app)
                }
            }
        }
        return suggested
    }
}
