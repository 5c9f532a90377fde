/*
 * Fixed set of app categories, each with a label and an emoji icon. Declaration order sets the
 * ordinals that groupByCategory sorts by, with OTHER last.
 */
package com.zalmero.launcher.data

enum class AppCategory(val displayName: String, val icon: String) {
    COMMUNICATION("Communication", "💬"),
    ENTERTAINMENT("Entertainment", "🎮"),
    PRODUCTIVITY("Productivity", "📊"),
    UTILITIES("Utilities", "🔧"),
    SOCIAL("Social", "👥"),
    MEDIA("Media", "🎵"),
    SHOPPING("Shopping", "🛒"),
    FINANCE("Finance", "💰"),
    HEALTH("Health", "❤️"),
    TRAVEL("Travel", "✈️"),
    EDUCATION("Education", "📚"),
    NEWS("News", "📰"),
    OTHER("Other", "📱")
}
