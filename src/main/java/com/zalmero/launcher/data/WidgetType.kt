/*
 * Describes each kind of launcher widget with a label, a short description, the smallest and
 * largest column and row spans it may take, and an optional Android permission name. Constants
 * that omit a span fall back to 1 for minimums and 4 for maximums, and to no permission. For
 * example, QUICK_ACTIONS ranges from 1x1 up to 2x1 cells.
 */
package com.zalmero.launcher.data

/**
 * Types of widgets available in the launcher
 */
enum class WidgetType(
    val displayName: String,
    val description: String,
    val minColumnSpan: Int = 1,
    val minRowSpan: Int = 1,
    val maxColumnSpan: Int = 4,
    val maxRowSpan: Int = 4,
    val requiresPermission: String? = null
) {
    CLOCK(
        displayName = "Clock",
        description = "Analog and digital time display",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 4
    ),
    APP_SHORTCUTS(
        displayName = "App Shortcuts",
        description = "Quick access to pinned apps",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 4
    ),
    /**
     * Must be at least two columns wide, and names the usage-stats permission as its requirement.
     */
    SCREEN_TIME(
        displayName = "Screen Time",
        description = "Daily usage statistics",
        minColumnSpan = 2,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 4,
        requiresPermission = android.Manifest.permission.PACKAGE_USAGE_STATS
    ),
    WEATHER(
        displayName = "Weather",
        description = "Current conditions and forecast",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 4
    ),
    /**
     * Its minimum and maximum row span are both 1, so it stays one row tall and only its width, 1
     * or 2 columns, can vary.
     */
    QUICK_ACTIONS(
        displayName = "Quick Actions",
        description = "Torch, WiFi, and other toggles",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 2,
        maxRowSpan = 1
    ),
    /**
     * Spans 2 to 4 columns but at most 2 rows, and names the calendar read permission.
     */
    CALENDAR(
        displayName = "Calendar",
        description = "Upcoming events",
        minColumnSpan = 2,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 2,
        requiresPermission = android.Manifest.permission.READ_CALENDAR
    ),
    /**
     * Capped at 2x2 cells and names the contacts read permission.
     */
    CONTACTS(
        displayName = "Contacts",
        description = "Favorite contacts quick dial",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 2,
        maxRowSpan = 2,
        requiresPermission = android.Manifest.permission.READ_CONTACTS
    ),
    /**
     * Fixed at one row, 2 to 4 columns wide.
     */
    AT_A_GLANCE(
        displayName = "At a Glance",
        description = "Weather, next event, and commute time",
        minColumnSpan = 2,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 1
    ),
    MUSIC_CONTROL(
        displayName = "Music Control",
        description = "Now playing and playback controls",
        minColumnSpan = 2,
        minRowSpan = 1,
        maxColumnSpan = 4,
        maxRowSpan = 2
    ),
    MUSIC_BUTTONS(
        displayName = "Music Buttons",
        description = "Compact playback controls",
        minColumnSpan = 1,
        minRowSpan = 1,
        maxColumnSpan = 2,
        maxRowSpan = 1
    ),
    /**
     * Minimum and maximum column span are both 4, so its width is always 4 columns; only its
     * height varies, from 2 to 4 rows.
     */
    GAME_MUSIC_PLAYLIST(
        displayName = "Game Music",
        description = "ZalmeRo music playlist player",
        minColumnSpan = 4,
        minRowSpan = 2,
        maxColumnSpan = 4,
        maxRowSpan = 4
    ),
    /**
     * Needs at least a 2x2 area and may grow to 4 columns by 3 rows.
     */
    MINI_GAMES(
        displayName = "Mini Games",
        description = "Launch ZalmeRo secret mini-games",
        minColumnSpan = 2,
        minRowSpan = 2,
        maxColumnSpan = 4,
        maxRowSpan = 3
    )
}
