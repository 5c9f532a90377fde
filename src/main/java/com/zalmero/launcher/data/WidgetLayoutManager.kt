package com.zalmero.launcher.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * WidgetLayoutManager - Handles persistence of widget positions and configurations.
 *
 * Manages saving and loading widget layouts from SharedPreferences using JSON serialization.
 */
class WidgetLayoutManager(context: Context) {

    /**
     * Private preferences file that holds all three keys below; every read and write in this class
     * goes through it, and renaming PREFS_NAME would make loads look in a different, empty file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    companion object {
        // Shared with nothing else here, so clearAll wipes exactly the saved pages, dock and
        // current page.
        private const val PREFS_NAME = "widget_layouts"

        // Keys
        private const val KEY_WIDGET_PAGES = "widget_pages"
        // Stores the dock as one JSON object string, independent of the pages entry.
        private const val KEY_DOCK_CONFIG = "dock_config"
        // Stored as a plain int; loadWidgetGridState clamps it to the pages it actually restores.
        private const val KEY_CURRENT_PAGE = "current_page"
    }

    // ========================================================================================
    // Save Operations
    // ========================================================================================

    /**
     * Save the complete widget grid state.
     */
    fun saveWidgetGridState(state: WidgetGridState) {
        // Pages are written in list order, and each page also carries its own pageIndex, so array
        // position and pageIndex are kept separately and both survive a reload.
        val pagesJson = JSONArray()
        state.pages.forEach { page -> pagesJson.put(pageToJson(page)) }

        // All three keys go into one editor, so they change together; apply() updates the
        // in-memory values at once and writes to disk in the background. Writing KEY_WIDGET_PAGES
        // also makes later migrateFromShortcuts calls return false.
        prefs.edit()
            .putString(KEY_WIDGET_PAGES, pagesJson.toString())
            .putString(KEY_DOCK_CONFIG, dockConfigToJson(state.dockConfig).toString())
            .putInt(KEY_CURRENT_PAGE, state.currentPageIndex)
            .apply()
    }

    // ========================================================================================
    // Load Operations
    // ========================================================================================

    /**
     * Load the complete widget grid state.
     * Returns default/starter layout if none saved.
     */
    fun loadWidgetGridState(columns: Int, rows: Int): WidgetGridState {
        val pagesJson = prefs.getString(KEY_WIDGET_PAGES, null)
        val dockJson = prefs.getString(KEY_DOCK_CONFIG, null)
        val currentPage = prefs.getInt(KEY_CURRENT_PAGE, 0)

        // Three outcomes: stored text that parses gives the saved pages; stored text that throws
        // anywhere in the array or in pageFromJson (for example a missing pageIndex) gives one
        // empty page; no stored text gives the two starter pages. The fallback is not written back
        // until the next save.
        val pages = if (pagesJson != null) {
            try {
                // Malformed text throws JSONException here, which lands in the catch below.
                val array = JSONArray(pagesJson)
                (0 until array.length()).map { pageFromJson(array.getJSONObject(it)) }
            } catch (e: Exception) {
                // Corrupted data - fall back to a single empty page
                listOf(WidgetPage(0))
            }
        } else {
            // First launch - create starter layout
            createDefaultPages(columns, rows)
        }

        // Parsed on its own, so a damaged dock entry falls back to DockConfig() without discarding
        // good pages, and the reverse.
        val dock = if (dockJson != null) {
            try {
                dockConfigFromJson(JSONObject(dockJson))
            } catch (e: Exception) {
                DockConfig()
            }
        } else {
            DockConfig()
        }

        // columns and rows come from the caller rather than storage, and saved positions are not
        // checked against them. currentPageIndex is clamped against the parsed pages list: saved 5
        // with 2 pages gives 1, a negative value gives 0, and an empty list gives the range 0..0,
        // matching the one page ifEmpty inserts.
        return WidgetGridState(
            columns = columns,
            rows = rows,
            pages = pages.ifEmpty { listOf(WidgetPage(0)) },
            currentPageIndex = currentPage.coerceIn(0, maxOf(pages.size - 1, 0)),
            dockConfig = dock
        )
    }

    // ========================================================================================
    // Default/Starter Layout
    // ========================================================================================

    /**
     * Create the default starter page with a centered clock.
     */
    private fun createDefaultPage(columns: Int, rows: Int): WidgetPage {
        // Center the clock widget
        val clockWidget = GridWidget(
            type = WidgetType.CLOCK,
            position = WidgetPosition(
                column = (columns - 2) / 2, // Center horizontally
                row = 0,
                columnSpan = 2,
                rowSpan = 2
            ),
            config = WidgetConfig.ClockConfig(
                showAnalog = true,
                showDigital = true
            )
        )

        // The page holds only the clock; its column (columns - 2) / 2 uses integer division, so 4
        // columns give column 1 and 5 columns also give 1, placing the 2-wide clock at columns
        // 1–2.
        return WidgetPage(
            pageIndex = 0,
            widgets = listOf(clockWidget)
        )
    }

    /**
     * Create multiple default pages with widgets.
     */
    private fun createDefaultPages(columns: Int, rows: Int): List<WidgetPage> {
        // Used only when no pages entry exists, so these starter pages appear on first load or
        // after clearAll.
        val page1 = createDefaultPage(columns, rows)
        
        // Add music playlist widget on page 2
        val musicWidget = GridWidget(
            type = WidgetType.GAME_MUSIC_PLAYLIST,
            position = WidgetPosition(0, 0, 4, 2),
            config = WidgetConfig.GameMusicPlaylistConfig()
        )
        // The music widget's position is fixed at column 0, 4 columns wide, whatever columns was
        // passed in.
        val page2 = WidgetPage(1, listOf(musicWidget))
        
        return listOf(page1, page2)
    }

    // ========================================================================================
    // JSON Serialization - Pages
    // ========================================================================================

    private fun pageToJson(page: WidgetPage): JSONObject {
        // Keys written here must match the names read back in pageFromJson.
        return JSONObject().apply {
            put("pageIndex", page.pageIndex)

            // Loose widgets and stacks are kept in separate arrays; widgets inside a stack are
            // nested under that stack instead.
            val widgetsArray = JSONArray()
            page.widgets.forEach { widgetsArray.put(widgetToJson(it)) }
            put("widgets", widgetsArray)

            val stacksArray = JSONArray()
            page.stacks.forEach { stacksArray.put(stackToJson(it)) }
            put("stacks", stacksArray)
        }
    }

    private fun pageFromJson(json: JSONObject): WidgetPage {
        // Required: a missing or non-integer pageIndex throws out of this method, and
        // loadWidgetGridState then replaces every page with one empty page.
        val pageIndex = json.getInt("pageIndex")

        // A missing widgets array counts as no widgets rather than an error.
        val widgetsArray = json.optJSONArray("widgets") ?: JSONArray()
        // Each widget is parsed in its own try, so one unreadable widget is dropped silently while
        // the rest of the page survives.
        val widgets = (0 until widgetsArray.length()).mapNotNull { i ->
            try {
                widgetFromJson(widgetsArray.getJSONObject(i))
            } catch (e: Exception) {
                null
            }
        }

        // Same tolerance for stacks: missing array means none, and a bad stack is skipped alone.
        val stacksArray = json.optJSONArray("stacks") ?: JSONArray()
        val stacks = (0 until stacksArray.length()).mapNotNull { i ->
            try {
                stackFromJson(stacksArray.getJSONObject(i))
            } catch (e: Exception) {
                null
            }
        }

        return WidgetPage(pageIndex, widgets, stacks)
    }

    // ========================================================================================
    // JSON Serialization - Widgets
    // ========================================================================================

    private fun widgetToJson(widget: GridWidget): JSONObject {
        return JSONObject().apply {
            // The id is written and passed back to the constructor on load, so a widget keeps the
            // same id across restarts.
            put("id", widget.id)
            // The type is stored by enum name; renaming a WidgetType constant makes valueOf throw
            // on load and that widget is dropped.
            put("type", widget.type.name)
            put("position", positionToJson(widget.position))
            put("config", configToJson(widget.type, widget.config))
        }
    }

    private fun widgetFromJson(json: JSONObject): GridWidget {
        val id = json.getString("id")
        // valueOf throws IllegalArgumentException for an unknown name, caught by the caller's
        // per-widget try.
        val type = WidgetType.valueOf(json.getString("type"))
        val position = positionFromJson(json.getJSONObject("position"))
        // optJSONObject yields null when config is missing or not an object, and configFromJson
        // then uses getDefaultConfig.
        val config = configFromJson(type, json.optJSONObject("config"))

        return GridWidget(id, type, position, config)
    }

    private fun stackToJson(stack: WidgetStack): JSONObject {
        return JSONObject().apply {
            // Stacks use the same id and position encoding as widgets, plus the index of the
            // widget currently shown.
            put("id", stack.id)
            put("position", positionToJson(stack.position))
            put("currentIndex", stack.currentIndex)

            val widgetsArray = JSONArray()
            stack.widgets.forEach { widgetsArray.put(widgetToJson(it)) }
            put("widgets", widgetsArray)
        }
    }

    /**
     * Unlike pages, every field here is required, including the widgets array: any missing one
     * throws and the whole stack is skipped by pageFromJson.
     */
    private fun stackFromJson(json: JSONObject): WidgetStack {
        val id = json.getString("id")
        val position = positionFromJson(json.getJSONObject("position"))
        // Restored as stored; it is not compared with how many widgets survive the parsing below.
        val currentIndex = json.getInt("currentIndex")

        val widgetsArray = json.getJSONArray("widgets")
        // Widgets in a stack use the same per-item tolerance as loose widgets, so a stack can come
        // back with fewer widgets than were saved.
        val widgets = (0 until widgetsArray.length()).mapNotNull { i ->
            try {
                widgetFromJson(widgetsArray.getJSONObject(i))
            } catch (e: Exception) {
                null
            }
        }

        return WidgetStack(id, position, widgets, currentIndex)
    }

    // ========================================================================================
    // JSON Serialization - Position
    // ========================================================================================

    private fun positionToJson(position: WidgetPosition): JSONObject {
        return JSONObject().apply {
            put("column", position.column)
            put("row", position.row)
            put("columnSpan", position.columnSpan)
            put("rowSpan", position.rowSpan)
        }
    }

    /**
     * column and row are required and throw if absent, while spans default to 1 when missing.
     */
    private fun positionFromJson(json: JSONObject): WidgetPosition {
        return WidgetPosition(
            column = json.getInt("column"),
            row = json.getInt("row"),
            columnSpan = json.optInt("columnSpan", 1),
            rowSpan = json.optInt("rowSpan", 1)
        )
    }

    // ========================================================================================
    // JSON Serialization - Configs
    // ========================================================================================

    private fun configToJson(type: WidgetType, config: WidgetConfig): JSONObject {
        // The branch is chosen by the config's class, while configFromJson chooses by widget type;
        // a widget only round-trips its settings when the two agree, otherwise the reader finds
        // none of its keys and falls back to per-field defaults.
        return JSONObject().apply {
            when (config) {
                is WidgetConfig.ClockConfig -> {
                    put("showAnalog", config.showAnalog)
                    put("showDigital", config.showDigital)
                    put("showDate", config.showDate)
                    put("showNextEvent", config.showNextEvent)
                }
                is WidgetConfig.AppShortcutsConfig -> {
                    // Each shortcut is saved as packageName and activityName only; the reader
                    // rebuilds ShortcutInfo from just these two fields.
                    val shortcuts = JSONArray()
                    config.shortcuts.forEach { shortcut ->
                        shortcuts.put(JSONObject().apply {
                            put("packageName", shortcut.packageName)
                            put("activityName", shortcut.activityName)
                        })
                    }
                    put("shortcuts", shortcuts)
                }
                is WidgetConfig.ScreenTimeConfig -> {
                    // A Float is written as a JSON number; the reader takes it back with optDouble
                    // and converts to Float.
                    put("dailyLimitHours", config.dailyLimitHours)
                    put("showAppBreakdown", config.showAppBreakdown)
                }
                is WidgetConfig.WeatherConfig -> {
                    put("showHourly", config.showHourly)
                    put("showTemperature", config.showTemperature)
                }
                is WidgetConfig.QuickActionsConfig -> {
                    val actions = JSONArray()
                    // Actions are stored by enum name so the reader can skip names that no longer
                    // exist.
                    config.enabledActions.forEach { actions.put(it.name) }
                    put("enabledActions", actions)
                }
                is WidgetConfig.CalendarConfig -> {
                    put("maxEvents", config.maxEvents)
                    put("showWeekView", config.showWeekView)
                }
                is WidgetConfig.ContactsConfig -> {
                    // The list is wrapped with the JSONArray collection constructor; the reader
                    // reads each element back with getString.
                    put("favoriteContacts", JSONArray(config.favoriteContacts))
                }
                is WidgetConfig.AtAGlanceConfig -> {
                    put("showWeather", config.showWeather)
                    put("showNextEvent", config.showNextEvent)
                    put("showCommute", config.showCommute)
                }
                is WidgetConfig.MusicControlConfig -> {
                    put("showAlbumArt", config.showAlbumArt)
                    put("showProgress", config.showProgress)
                }
                is WidgetConfig.MusicButtonsConfig -> {
                    put("showLabels", config.showLabels)
                }
                is WidgetConfig.GameMusicPlaylistConfig -> {
                    // Track entries are read back with getInt, so they must be integers.
                    put("playlist", JSONArray(config.playlist))
                    put("shuffle", config.shuffle)
                    put("repeatMode", config.repeatMode)
                }
                is WidgetConfig.MiniGamesConfig -> {
                    put("showLabels", config.showLabels)
                    put("compactMode", config.compactMode)
                }
                is WidgetConfig.Empty -> {
                    // No config to save
                }
            }
        }
    }

    /**
     * A null object means no config was stored and yields getDefaultConfig(type). Otherwise each
     * missing key gets the fallback written inline below, which is separate from the constructor
     * defaults getDefaultConfig uses.
     */
    private fun configFromJson(type: WidgetType, json: JSONObject?): WidgetConfig {
        if (json == null) {
            return getDefaultConfig(type)
        }

        return when (type) {
            // Example: stored {"showAnalog":false} gives analog off and digital, date and next
            // event off through their false fallbacks.
            WidgetType.CLOCK -> WidgetConfig.ClockConfig(
                showAnalog = json.optBoolean("showAnalog", true),
                showDigital = json.optBoolean("showDigital", false),
                showDate = json.optBoolean("showDate", false),
                showNextEvent = json.optBoolean("showNextEvent", false)
            )
            WidgetType.APP_SHORTCUTS -> {
                // A shortcut entry missing either name is skipped on its own; the remaining
                // shortcuts keep their order.
                val shortcutsArray = json.optJSONArray("shortcuts") ?: JSONArray()
                val shortcuts = (0 until shortcutsArray.length()).mapNotNull { i ->
                    try {
                        val obj = shortcutsArray.getJSONObject(i)
                        ShortcutInfo(
                            packageName = obj.getString("packageName"),
                            activityName = obj.getString("activityName")
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
                WidgetConfig.AppShortcutsConfig(shortcuts)
            }
            // Missing limit falls back to 4.0 hours, narrowed from double to Float.
            WidgetType.SCREEN_TIME -> WidgetConfig.ScreenTimeConfig(
                dailyLimitHours = json.optDouble("dailyLimitHours", 4.0).toFloat(),
                showAppBreakdown = json.optBoolean("showAppBreakdown", false)
            )
            WidgetType.WEATHER -> WidgetConfig.WeatherConfig(
                showHourly = json.optBoolean("showHourly", false),
                showTemperature = json.optBoolean("showTemperature", true)
            )
            WidgetType.QUICK_ACTIONS -> {
                // A missing key and an empty array differ: missing enables every QuickAction, an
                // empty array enables none. Unknown names are dropped, so ["A","GONE"] gives just
                // A if GONE is not an entry.
                val actionsArray = json.optJSONArray("enabledActions")
                val actions = if (actionsArray != null) {
                    (0 until actionsArray.length()).mapNotNull { i ->
                        try {
                            QuickAction.valueOf(actionsArray.getString(i))
                        } catch (e: Exception) {
                            null
                        }
                    }
                } else {
                    QuickAction.entries.toList()
                }
                WidgetConfig.QuickActionsConfig(actions)
            }
            WidgetType.CALENDAR -> WidgetConfig.CalendarConfig(
                maxEvents = json.optInt("maxEvents", 3),
                showWeekView = json.optBoolean("showWeekView", false)
            )
            // Not wrapped per element: an exception from getString leaves configFromJson and is
            // caught by the per-widget try in pageFromJson or stackFromJson, dropping the whole
            // widget.
            WidgetType.CONTACTS -> {
                val contactsArray = json.optJSONArray("favoriteContacts") ?: JSONArray()
                val contacts = (0 until contactsArray.length()).map { contactsArray.getString(it) }
                WidgetConfig.ContactsConfig(contacts)
            }
            WidgetType.AT_A_GLANCE -> WidgetConfig.AtAGlanceConfig(
                showWeather = json.optBoolean("showWeather", true),
                showNextEvent = json.optBoolean("showNextEvent", true),
                showCommute = json.optBoolean("showCommute", false)
            )
            WidgetType.MUSIC_CONTROL -> WidgetConfig.MusicControlConfig(
                showAlbumArt = json.optBoolean("showAlbumArt", true),
                showProgress = json.optBoolean("showProgress", false)
            )
            WidgetType.MUSIC_BUTTONS -> WidgetConfig.MusicButtonsConfig(
                showLabels = json.optBoolean("showLabels", false)
            )
            WidgetType.GAME_MUSIC_PLAYLIST -> {
                val playlistArray = json.optJSONArray("playlist") ?: JSONArray()
                // Likewise unguarded: a non-numeric element makes getInt throw and the whole
                // widget is dropped by the caller's catch.
                val playlist = (0 until playlistArray.length()).map { playlistArray.getInt(it) }
                WidgetConfig.GameMusicPlaylistConfig(
                    playlist = playlist,
                    shuffle = json.optBoolean("shuffle", false),
                    repeatMode = json.optInt("repeatMode", 0)
                )
            }
            WidgetType.MINI_GAMES -> WidgetConfig.MiniGamesConfig(
                showLabels = json.optBoolean("showLabels", true),
                compactMode = json.optBoolean("compactMode", false)
            )
        }
    }

    // ========================================================================================
    // JSON Serialization - Dock Config
    // ========================================================================================

    private fun dockConfigToJson(config: DockConfig): JSONObject {
        // Only the pinned app strings and maxApps are stored; dockConfigFromJson reads these same
        // two keys back.
        return JSONObject().apply {
            put("pinnedApps", JSONArray(config.pinnedApps))
            put("maxApps", config.maxApps)
        }
    }

    private fun dockConfigFromJson(json: JSONObject): DockConfig {
        // A missing pinnedApps array gives an empty dock list; maxApps falls back to 5 and is not
        // compared with the number of pinned apps.
        val appsArray = json.optJSONArray("pinnedApps") ?: JSONArray()
        val apps = (0 until appsArray.length()).map { appsArray.getString(it) }

        return DockConfig(
            pinnedApps = apps,
            maxApps = json.optInt("maxApps", 5)
        )
    }

    // ========================================================================================
    // Migration from Old Shortcuts
    // ========================================================================================

    /**
     * Migrate from the old shortcuts system to widgets.
     * Returns true if migration was performed.
     */
    fun migrateFromShortcuts(settingsManager: LauncherSettingsManager, columns: Int, rows: Int): Boolean {
        // Only migrate if no widget layout exists yet
        if (prefs.contains(KEY_WIDGET_PAGES)) {
            // Any stored pages entry blocks migration, even one that holds an empty or unreadable
            // layout.
            return false
        }

        // Only read here; the old shortcuts are left in settingsManager.
        val oldShortcuts = settingsManager.homeShortcuts
        if (oldShortcuts.isEmpty()) {
            // Nothing is written in this case, so a later call checks the old shortcuts again.
            return false
        }

        // Create a page with clock + shortcuts
        val widgets = mutableListOf<GridWidget>()

        // Add clock
        widgets.add(
            GridWidget(
                type = WidgetType.CLOCK,
                position = WidgetPosition((columns - 2) / 2, 0, 2, 2),
                config = WidgetConfig.ClockConfig(showAnalog = true, showDigital = true)
            )
        )

        // Add app shortcuts widget with migrated shortcuts, wider for more shortcuts
        val shortcutsWidth = when {
            // Width grows with the shortcut count: 1–4 give 2 columns, 5–8 give 3, 9 or more give
            // 4. Example: 6 shortcuts on a 5-column grid give width 3 at column (5 - 3) / 2 = 1.
            oldShortcuts.size <= 4 -> 2
            oldShortcuts.size <= 8 -> 3
            else -> 4
        }
        // Row 2 places the shortcuts directly under the clock, which occupies rows 0–1.
        widgets.add(
            GridWidget(
                type = WidgetType.APP_SHORTCUTS,
                position = WidgetPosition(
                    column = (columns - shortcutsWidth) / 2,
                    row = 2,
                    columnSpan = shortcutsWidth,
                    rowSpan = 2
                ),
                config = WidgetConfig.AppShortcutsConfig(oldShortcuts)
            )
        )

        val page = WidgetPage(0, widgets)
        // Built positionally as columns, rows, pages and current page 0.
        val state = WidgetGridState(columns, rows, listOf(page), 0)
        // Saving writes KEY_WIDGET_PAGES, so this branch runs at most once until clearAll removes
        // it.
        saveWidgetGridState(state)

        return true
    }

    /**
     * Clear all widget data.
     */
    fun clearAll() {
        // Removes all three keys, so the next load builds the starter pages and
        // migrateFromShortcuts can run again.
        prefs.edit().clear().apply()
    }
}

/**
 * Returns each type's constructor-default config; configFromJson calls it when a widget has no
 * stored config. Both this and configFromJson are when expressions over WidgetType, so adding a
 * type will not compile until both gain a branch.
 */
fun getDefaultConfig(type: WidgetType): WidgetConfig {
    return when (type) {
        WidgetType.CLOCK -> WidgetConfig.ClockConfig()
        WidgetType.APP_SHORTCUTS -> WidgetConfig.AppShortcutsConfig()
        WidgetType.SCREEN_TIME -> WidgetConfig.ScreenTimeConfig()
        WidgetType.WEATHER -> WidgetConfig.WeatherConfig()
        WidgetType.QUICK_ACTIONS -> WidgetConfig.QuickActionsConfig()
        WidgetType.CALENDAR -> WidgetConfig.CalendarConfig()
        WidgetType.CONTACTS -> WidgetConfig.ContactsConfig()
        WidgetType.AT_A_GLANCE -> WidgetConfig.AtAGlanceConfig()
        WidgetType.MUSIC_CONTROL -> WidgetConfig.MusicControlConfig()
        WidgetType.MUSIC_BUTTONS -> WidgetConfig.MusicButtonsConfig()
        WidgetType.GAME_MUSIC_PLAYLIST -> WidgetConfig.GameMusicPlaylistConfig()
        WidgetType.MINI_GAMES -> WidgetConfig.MiniGamesConfig()
    }
}
