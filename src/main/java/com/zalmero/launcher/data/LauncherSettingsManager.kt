/*
 * Stores the launcher's own settings in one private SharedPreferences file opened when the manager
 * is built. Each property reads its key on every access and falls back to a default when the key
 * is absent; nothing is cached in fields. Each write goes through its own editor and apply(), so
 * the in-memory value changes at once and the disk write happens in the background. Enum settings
 * are kept as ordinals, and most numeric setters clamp their input before writing. Home shortcuts
 * are kept as one delimited string that addShortcut and removeShortcut read, change and write back
 * whole.
 */
package com.zalmero.launcher.data

import android.content.Context
import android.content.SharedPreferences

/**
 * These strings are the names stored on disk, so renaming one makes the matching property lose its
 * saved value and return its default; keys declared here are file-private, the rest live in the
 * companion object.
 */
private const val KEY_CLOCK_24_HOUR = "clock_24_hour"
private const val KEY_CLOCK_SHOW_SECONDS = "clock_show_seconds"
private const val KEY_CLOCK_ANALOG = "clock_analog"
private const val KEY_CLOCK_DATE_FORMAT = "clock_date_format"
private const val KEY_ICON_TINTING_ENABLED = "icon_tinting_enabled"
private const val KEY_ICON_TINT_MODE = "icon_tint_mode"
private const val KEY_ICON_TINT_INTENSITY = "icon_tint_intensity"
private const val KEY_ICON_TINT_CONTRAST = "icon_tint_contrast"
private const val KEY_ICON_TINT_SATURATION = "icon_tint_saturation"
private const val KEY_DOCK_ICON_SIZE = "dock_icon_size"
private const val KEY_DOCK_ICON_SPACING = "dock_icon_spacing"
private const val KEY_DOCK_HORIZONTAL_PADDING = "dock_horizontal_padding"
private const val KEY_DOCK_VERTICAL_PADDING = "dock_vertical_padding"
private const val KEY_SHOW_DOCK = "show_dock"
private const val KEY_SHOW_APP_DRAWER_BUTTON = "show_app_drawer_button"
private const val KEY_SHOW_DOCK_DIVIDER = "show_dock_divider"

/** Persists launcher-local settings in SharedPreferences. */
class LauncherSettingsManager(context: Context) {
    /**
     * Opened once per instance with MODE_PRIVATE; the same PREFS_NAME file holds every key in this
     * class.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var is24Hour: Boolean
        get() = prefs.getBoolean(KEY_CLOCK_24_HOUR, false)
        set(value) { prefs.edit().putBoolean(KEY_CLOCK_24_HOUR, value).apply() }

    var showSeconds: Boolean
        get() = prefs.getBoolean(KEY_CLOCK_SHOW_SECONDS, true)
        set(value) { prefs.edit().putBoolean(KEY_CLOCK_SHOW_SECONDS, value).apply() }

    var isAnalogClock: Boolean
        get() = prefs.getBoolean(KEY_CLOCK_ANALOG, false)
        set(value) { prefs.edit().putBoolean(KEY_CLOCK_ANALOG, value).apply() }

    var dateFormat: DateFormatOption
        get() {
            // A missing key reads as 0, which is the first entry. An out-of-range index falls back
            // to WEEKDAY_MONTH_DAY instead of throwing, for example -1, or 4 when only four
            // entries exist.
            val index = prefs.getInt(KEY_CLOCK_DATE_FORMAT, 0)
            return DateFormatOption.entries.getOrElse(index) { DateFormatOption.WEEKDAY_MONTH_DAY }
        }
        set(value) { prefs.edit().putInt(KEY_CLOCK_DATE_FORMAT, value.ordinal).apply() }

    /**
     * The getter builds the snapshot from four separate reads. The setter puts all four keys into
     * one editor, so they are written in a single apply(); value.isAnalog is stored under the same
     * key as isAnalogClock.
     */
    var clockSettings: ClockSettings
        get() = ClockSettings(is24Hour, showSeconds, isAnalogClock, dateFormat)
        set(value) {
            prefs.edit()
                .putBoolean(KEY_CLOCK_24_HOUR, value.is24Hour)
                .putBoolean(KEY_CLOCK_SHOW_SECONDS, value.showSeconds)
                .putBoolean(KEY_CLOCK_ANALOG, value.isAnalog)
                .putInt(KEY_CLOCK_DATE_FORMAT, value.dateFormat.ordinal)
                .apply()
        }

    // Icon tinting settings
    var isIconTintingEnabled: Boolean
        get() = prefs.getBoolean(KEY_ICON_TINTING_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_ICON_TINTING_ENABLED, value).apply() }

    var iconTintMode: IconTintMode
        get() {
            val index = prefs.getInt(KEY_ICON_TINT_MODE, 0)
            // Same ordinal scheme as dateFormat, with UI_THEME as the fallback for an out-of-range
            // index.
            return IconTintMode.entries.getOrElse(index) { IconTintMode.UI_THEME }
        }
        set(value) { prefs.edit().putInt(KEY_ICON_TINT_MODE, value.ordinal).apply() }

    /**
     * Clamping happens only on write: setting 1.3 stores 1.0 and setting -0.2 stores 0.0. The
     * getter returns whatever is stored, or 0.65 when unset.
     */
    var iconTintIntensity: Float
        get() = prefs.getFloat(KEY_ICON_TINT_INTENSITY, 0.65f)
        set(value) { prefs.edit().putFloat(KEY_ICON_TINT_INTENSITY, value.coerceIn(0f, 1f)).apply() }

    /**
     * Kept within 0.5 to 2.0, so 0.2 is stored as 0.5 and 3.0 as 2.0; the unset default is 1.0.
     */
    var iconTintContrast: Float
        get() = prefs.getFloat(KEY_ICON_TINT_CONTRAST, 1.0f)
        set(value) { prefs.edit().putFloat(KEY_ICON_TINT_CONTRAST, value.coerceIn(0.5f, 2.0f)).apply() }

    var iconTintSaturation: Float
        get() = prefs.getFloat(KEY_ICON_TINT_SATURATION, 0.35f)
        set(value) { prefs.edit().putFloat(KEY_ICON_TINT_SATURATION, value.coerceIn(0f, 1f)).apply() }

    // Icon shape/glow — separate settings for drawer and dock
    var drawerIconShapeMode: IconShapeMode
        get() {
            // The drawer and dock shape modes use separate keys, so changing one never changes the
            // other; both fall back to NONE for an index outside the entries.
            val index = prefs.getInt(KEY_DRAWER_ICON_SHAPE_MODE, 0)
            return IconShapeMode.entries.getOrElse(index) { IconShapeMode.NONE }
        }
        set(value) { prefs.edit().putInt(KEY_DRAWER_ICON_SHAPE_MODE, value.ordinal).apply() }

    var drawerIconGlowEnabled: Boolean
        get() = prefs.getBoolean(KEY_DRAWER_ICON_GLOW_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_DRAWER_ICON_GLOW_ENABLED, value).apply() }

    var dockIconShapeMode: IconShapeMode
        get() {
            val index = prefs.getInt(KEY_DOCK_ICON_SHAPE_MODE, 0)
            return IconShapeMode.entries.getOrElse(index) { IconShapeMode.NONE }
        }
        set(value) { prefs.edit().putInt(KEY_DOCK_ICON_SHAPE_MODE, value.ordinal).apply() }

    /**
     * Dock glow is independent of drawer glow; both default to false.
     */
    var dockIconGlowEnabled: Boolean
        get() = prefs.getBoolean(KEY_DOCK_ICON_GLOW_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_DOCK_ICON_GLOW_ENABLED, value).apply() }

    // Dock settings
    var phoneDockMaxApps: Int
        get() = prefs.getInt(KEY_PHONE_DOCK_MAX_APPS, 5)
        set(value) { prefs.edit().putInt(KEY_PHONE_DOCK_MAX_APPS, value.coerceIn(3, 6)).apply() }

    /**
     * The tablet cap is clamped to 4..8 with default 6, while the phone cap above is clamped to
     * 3..6 with default 5. Setting 10 here stores 8.
     */
    var tabletDockMaxApps: Int
        get() = prefs.getInt(KEY_TABLET_DOCK_MAX_APPS, 6)
        set(value) { prefs.edit().putInt(KEY_TABLET_DOCK_MAX_APPS, value.coerceIn(4, 8)).apply() }

    /**
     * Clamped to 40..64 with default 48, so 32 is stored as 40.
     */
    var dockIconSize: Int
        get() = prefs.getInt(KEY_DOCK_ICON_SIZE, 48)
        set(value) { prefs.edit().putInt(KEY_DOCK_ICON_SIZE, value.coerceIn(40, 64)).apply() }

    /**
     * A negative input is always stored as exactly -1, which is also the unset default. Any other
     * value is clamped to 4..24, so -5 stores -1, 0 and 2 store 4, and 30 stores 24.
     */
    var dockIconSpacing: Int
        get() = prefs.getInt(KEY_DOCK_ICON_SPACING, -1)
        set(value) { prefs.edit().putInt(KEY_DOCK_ICON_SPACING, if (value < 0) -1 else value.coerceIn(4, 24)).apply() }

    var dockHorizontalPadding: Int
        get() = prefs.getInt(KEY_DOCK_HORIZONTAL_PADDING, 12)
        set(value) { prefs.edit().putInt(KEY_DOCK_HORIZONTAL_PADDING, value.coerceIn(8, 24)).apply() }

    var dockVerticalPadding: Int
        get() = prefs.getInt(KEY_DOCK_VERTICAL_PADDING, 8)
        set(value) { prefs.edit().putInt(KEY_DOCK_VERTICAL_PADDING, value.coerceIn(4, 16)).apply() }

    var showDock: Boolean
        get() = prefs.getBoolean(KEY_SHOW_DOCK, true)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_DOCK, value).apply() }

    var showAppDrawerButton: Boolean
        get() = prefs.getBoolean(KEY_SHOW_APP_DRAWER_BUTTON, true)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_APP_DRAWER_BUTTON, value).apply() }

    var showDockDivider: Boolean
        get() = prefs.getBoolean(KEY_SHOW_DOCK_DIVIDER, true)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_DOCK_DIVIDER, value).apply() }

    /**
     * Unlike most toggles here, this one is true when the key has never been written.
     */
    var themeSyncEnabled: Boolean
        get() = prefs.getBoolean(KEY_THEME_SYNC_ENABLED, true) // Default to ON
        set(value) { prefs.edit().putBoolean(KEY_THEME_SYNC_ENABLED, value).apply() }

    // Independent Local Theme State
    var localTheme: String
        get() = prefs.getString(KEY_LOCAL_THEME, "DEFAULT") ?: "DEFAULT"
        set(value) { prefs.edit().putString(KEY_LOCAL_THEME, value).apply() }

    var localDrizzle: Boolean
        get() = prefs.getBoolean(KEY_LOCAL_DRIZZLE, false)
        set(value) { prefs.edit().putBoolean(KEY_LOCAL_DRIZZLE, value).apply() }

    var localSnow: Boolean
        get() = prefs.getBoolean(KEY_LOCAL_SNOW, false)
        set(value) { prefs.edit().putBoolean(KEY_LOCAL_SNOW, value).apply() }

    /**
     * Clamped to 0.8..1.5, so 2.0 is stored as 1.5; the default is 1.0.
     */
    var headerScale: Float
        get() = prefs.getFloat(KEY_HEADER_SCALE, 1.0f)
        set(value) { prefs.edit().putFloat(KEY_HEADER_SCALE, value.coerceIn(0.8f, 1.5f)).apply() }

    // Header Section Visibility & Layout
    var showHeader: Boolean
        get() = prefs.getBoolean(KEY_SHOW_HEADER, true)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_HEADER, value).apply() }

    var headerShowTitle: Boolean
        get() = prefs.getBoolean(KEY_HEADER_SHOW_TITLE, true)
        set(value) { prefs.edit().putBoolean(KEY_HEADER_SHOW_TITLE, value).apply() }

    var headerShowBattery: Boolean
        get() = prefs.getBoolean(KEY_HEADER_SHOW_BATTERY, true)
        set(value) { prefs.edit().putBoolean(KEY_HEADER_SHOW_BATTERY, value).apply() }

    var headerShowClock: Boolean
        get() = prefs.getBoolean(KEY_HEADER_SHOW_CLOCK, true)
        set(value) { prefs.edit().putBoolean(KEY_HEADER_SHOW_CLOCK, value).apply() }

    var headerShowDate: Boolean
        get() = prefs.getBoolean(KEY_HEADER_SHOW_DATE, true)
        set(value) { prefs.edit().putBoolean(KEY_HEADER_SHOW_DATE, value).apply() }

    var headerShowStripe: Boolean
        get() = prefs.getBoolean(KEY_HEADER_SHOW_STRIPE, true)
        set(value) { prefs.edit().putBoolean(KEY_HEADER_SHOW_STRIPE, value).apply() }

    var headerCustomTitle: String
        get() = prefs.getString(KEY_HEADER_CUSTOM_TITLE, "") ?: ""
        set(value) { prefs.edit().putString(KEY_HEADER_CUSTOM_TITLE, value).apply() }

    /**
     * Falls back to HeaderLayout.DEFAULT for an index outside the entries, and also reads index 0
     * when unset.
     */
    var headerLayout: HeaderLayout
        get() {
            val index = prefs.getInt(KEY_HEADER_LAYOUT, 0)
            return HeaderLayout.entries.getOrElse(index) { HeaderLayout.DEFAULT }
        }
        set(value) { prefs.edit().putInt(KEY_HEADER_LAYOUT, value.ordinal).apply() }

    /**
     * Phone columns are clamped to 3..6 (default 4) and tablet columns to 4..8 (default 6), so 7
     * on a phone is stored as 6.
     */
    var phoneIconsPerRow: Int
        get() = prefs.getInt(KEY_PHONE_ICONS_PER_ROW, 4)
        set(value) { prefs.edit().putInt(KEY_PHONE_ICONS_PER_ROW, value.coerceIn(3, 6)).apply() }

    var tabletIconsPerRow: Int
        get() = prefs.getInt(KEY_TABLET_ICONS_PER_ROW, 6)
        set(value) { prefs.edit().putInt(KEY_TABLET_ICONS_PER_ROW, value.coerceIn(4, 8)).apply() }

    var drawerFullExpand: Boolean
        get() = prefs.getBoolean(KEY_DRAWER_FULL_EXPAND, false)
        set(value) { prefs.edit().putBoolean(KEY_DRAWER_FULL_EXPAND, value).apply() }

    // Number of drawer rows kept visible, separately for phone and tablet.
    var drawerVisibleRowsPhone: Int
        get() = prefs.getInt(KEY_DRAWER_VISIBLE_ROWS_PHONE, 6)
        set(value) { prefs.edit().putInt(KEY_DRAWER_VISIBLE_ROWS_PHONE, value.coerceIn(4, 8)).apply() }

    /**
     * The tablet range 3..6 is lower than the phone range 4..8, and so is its default of 5 against
     * 6.
     */
    var drawerVisibleRowsTablet: Int
        get() = prefs.getInt(KEY_DRAWER_VISIBLE_ROWS_TABLET, 5)
        set(value) { prefs.edit().putInt(KEY_DRAWER_VISIBLE_ROWS_TABLET, value.coerceIn(3, 6)).apply() }

    // Optional cap on home canvas grid (0 = auto)
    var homeGridColumns: Int
        get() = prefs.getInt(KEY_HOME_GRID_COLUMNS, 0) // 0 = auto
        set(value) { prefs.edit().putInt(KEY_HOME_GRID_COLUMNS, if (value <= 0) 0 else value.coerceIn(3, 8)).apply() }

    /**
     * Zero or any negative input is stored as 0. Other values are clamped to 4..10, so 2 is stored
     * as 4 and 12 as 10; columns above use 3..8 in the same way.
     */
    var homeGridRows: Int
        get() = prefs.getInt(KEY_HOME_GRID_ROWS, 0) // 0 = auto
        set(value) { prefs.edit().putInt(KEY_HOME_GRID_ROWS, if (value <= 0) 0 else value.coerceIn(4, 10)).apply() }

    // Draggable clock settings
    var showDraggableClock: Boolean
        get() = prefs.getBoolean(KEY_SHOW_DRAGGABLE_CLOCK, false)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_DRAGGABLE_CLOCK, value).apply() }

    /**
     * Both coordinates are clamped to 0..1 on write, so 1.2 is stored as 1.0; the defaults are 0.5
     * for X and 0.3 for Y.
     */
    var clockPositionX: Float
        get() = prefs.getFloat(KEY_CLOCK_POSITION_X, 0.5f) // Default center
        set(value) { prefs.edit().putFloat(KEY_CLOCK_POSITION_X, value.coerceIn(0f, 1f)).apply() }

    var clockPositionY: Float
        get() = prefs.getFloat(KEY_CLOCK_POSITION_Y, 0.3f) // Default upper area
        set(value) { prefs.edit().putFloat(KEY_CLOCK_POSITION_Y, value.coerceIn(0f, 1f)).apply() }

    // ── Home Screen Settings ───────────────────────────────────────────────────
    var autoOpenKeyboard: Boolean
        get() = prefs.getBoolean(KEY_AUTO_OPEN_KEYBOARD, false)
        set(value) { prefs.edit().putBoolean(KEY_AUTO_OPEN_KEYBOARD, value).apply() }

    var enableSearchActions: Boolean
        get() = prefs.getBoolean(KEY_ENABLE_SEARCH_ACTIONS, true) // Default ON
        set(value) { prefs.edit().putBoolean(KEY_ENABLE_SEARCH_ACTIONS, value).apply() }

    var doubleTapToSleep: Boolean
        get() = prefs.getBoolean(KEY_DOUBLE_TAP_TO_SLEEP, false)
        set(value) { prefs.edit().putBoolean(KEY_DOUBLE_TAP_TO_SLEEP, value).apply() }

    var showUsageWidget: Boolean
        get() = prefs.getBoolean(KEY_SHOW_USAGE_WIDGET, false)
        set(value) { prefs.edit().putBoolean(KEY_SHOW_USAGE_WIDGET, value).apply() }

    // Focus settings
    var focusApps: Set<String>
        get() = prefs.getStringSet(KEY_FOCUS_APPS, emptySet()) ?: emptySet()
        set(value) { prefs.edit().putStringSet(KEY_FOCUS_APPS, value).apply() }

    var autoCategorize: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CATEGORIZE, false)
        set(value) { prefs.edit().putBoolean(KEY_AUTO_CATEGORIZE, value).apply() }

    var contextualDock: Boolean
        get() = prefs.getBoolean(KEY_CONTEXTUAL_DOCK, false)
        set(value) { prefs.edit().putBoolean(KEY_CONTEXTUAL_DOCK, value).apply() }

    // ── Home Screen Shortcuts ──────────────────────────────────────────────────
    /** User-pinned home shortcuts, stored as "package/activity" entries separated by ';'. */
    var homeShortcuts: List<ShortcutInfo>
        get() {
            // A blank string returns an empty list at once, without splitting.
            val raw = prefs.getString(KEY_HOME_SHORTCUTS, "") ?: ""
            if (raw.isBlank()) return emptyList()
            // Entries are split on ';', then each entry only at its first '/' (limit = 2), so an
            // activity part may itself contain '/'. An entry with no '/' is silently dropped. For
            // example "a/.Main;bad;b/x/y" yields (a, .Main) and (b, x/y).
            return raw.split(";").mapNotNull { entry ->
                val parts = entry.split("/", limit = 2)
                if (parts.size == 2) ShortcutInfo(parts[0], parts[1]) else null
            }
        }
        set(value) {
            // An empty list stores an empty string, which the getter reads back as an empty list.
            // A round trip keeps an entry unchanged only if its package part has no '/' and
            // neither part has ';'.
            val raw = value.joinToString(";") { "${it.packageName}/${it.activityName}" }
            prefs.edit().putString(KEY_HOME_SHORTCUTS, raw).apply()
        }

    /**
     * Reads and parses the stored list, checks it, appends, and writes the whole string back
     * through the homeShortcuts setter. Returns false when the list is full or already holds the
     * pair, and true only when something was written.
     */
    fun addShortcut(packageName: String, activityName: String): Boolean {
        val current = homeShortcuts.toMutableList()
        val newShortcut = ShortcutInfo(packageName, activityName)
        // The size check runs before the duplicate check and both return false, so with 8 stored
        // entries the caller gets false whether or not the pair is already pinned.
        if (current.size >= 8) return false
        if (current.any { it.packageName == packageName && it.activityName == activityName }) return false
        current.add(newShortcut)
        homeShortcuts = current
        return true
    }

    fun removeShortcut(packageName: String, activityName: String): Boolean {
        val current = homeShortcuts.toMutableList()
        // removeAll drops every entry matching both names, so duplicates written directly through
        // homeShortcuts all go at once.
        val removed = current.removeAll {
            it.packageName == packageName && it.activityName == activityName
        }
        // Writes back only when at least one entry was removed, so removing an absent pair leaves
        // storage untouched and returns false.
        if (removed) homeShortcuts = current
        return removed
    }

    /**
     * Parses the stored string again on every call. A pair is pinned only if both the package and
     * the activity name match exactly.
     */
    fun isShortcutPinned(packageName: String, activityName: String): Boolean {
        return homeShortcuts.any {
            it.packageName == packageName && it.activityName == activityName
        }
    }

    /**
     * Changing PREFS_NAME would point every property at a new, empty file, so all settings would
     * read as their defaults.
     */
    companion object {
        private const val PREFS_NAME = "launcher_settings"
        private const val KEY_DRAWER_ICON_SHAPE_MODE = "drawer_icon_shape_mode"
        private const val KEY_DRAWER_ICON_GLOW_ENABLED = "drawer_icon_glow_enabled"
        private const val KEY_DOCK_ICON_SHAPE_MODE = "dock_icon_shape_mode"
        private const val KEY_DOCK_ICON_GLOW_ENABLED = "dock_icon_glow_enabled"
        private const val KEY_PHONE_DOCK_MAX_APPS = "phone_dock_max_apps"
        private const val KEY_TABLET_DOCK_MAX_APPS = "tablet_dock_max_apps"
        private const val KEY_THEME_SYNC_ENABLED = "theme_sync_enabled"
        private const val KEY_LOCAL_THEME = "local_theme"
        private const val KEY_LOCAL_DRIZZLE = "local_drizzle"
        private const val KEY_LOCAL_SNOW = "local_snow"
        private const val KEY_HEADER_SCALE = "header_scale"
        private const val KEY_SHOW_HEADER = "show_header"
        private const val KEY_HEADER_SHOW_TITLE = "header_show_title"
        private const val KEY_HEADER_SHOW_BATTERY = "header_show_battery"
        private const val KEY_HEADER_SHOW_CLOCK = "header_show_clock"
        private const val KEY_HEADER_SHOW_DATE = "header_show_date"
        private const val KEY_HEADER_SHOW_STRIPE = "header_show_stripe"
        private const val KEY_HEADER_CUSTOM_TITLE = "header_custom_title"
        private const val KEY_HEADER_LAYOUT = "header_layout"
        private const val KEY_PHONE_ICONS_PER_ROW = "phone_icons_per_row"
        private const val KEY_TABLET_ICONS_PER_ROW = "tablet_icons_per_row"
        private const val KEY_DRAWER_FULL_EXPAND = "drawer_full_expand"
        private const val KEY_DRAWER_VISIBLE_ROWS_PHONE = "drawer_visible_rows_phone"
        private const val KEY_DRAWER_VISIBLE_ROWS_TABLET = "drawer_visible_rows_tablet"
        private const val KEY_HOME_GRID_COLUMNS = "home_grid_columns"
        private const val KEY_HOME_GRID_ROWS = "home_grid_rows"
        private const val KEY_SHOW_DRAGGABLE_CLOCK = "show_draggable_clock"
        private const val KEY_CLOCK_POSITION_X = "clock_position_x"
        private const val KEY_CLOCK_POSITION_Y = "clock_position_y"
        private const val KEY_AUTO_OPEN_KEYBOARD = "auto_open_keyboard"
        private const val KEY_ENABLE_SEARCH_ACTIONS = "enable_search_actions"
        private const val KEY_DOUBLE_TAP_TO_SLEEP = "double_tap_to_sleep"
        private const val KEY_SHOW_USAGE_WIDGET = "show_usage_widget"
        private const val KEY_FOCUS_APPS = "focus_apps"
        private const val KEY_AUTO_CATEGORIZE = "auto_categorize"

        private const val KEY_CONTEXTUAL_DOCK = "contextual_dock"
        private const val KEY_HOME_SHORTCUTS = "home_shortcuts"
    }
}
