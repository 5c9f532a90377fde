/*
 * Models the settings for each kind of widget as a closed set of immutable types, where Empty
 * means a widget with no options. Because the class is sealed, a when over a WidgetConfig can
 * cover every subclass without an else branch, and each data class is compared by value and
 * changed through copy.
 */
package com.zalmero.launcher.data

sealed class WidgetConfig {

    data object Empty : WidgetConfig()

    data class MusicControlConfig(
        val showAlbumArt: Boolean = true,
        val showProgress: Boolean = false,
    ) : WidgetConfig()

    data class ClockConfig(
        val showAnalog: Boolean = true,
        val showDigital: Boolean = false,
        val showDate: Boolean = false,
        val showNextEvent: Boolean = false,
    ) : WidgetConfig()

    data class WeatherConfig(
        val showHourly: Boolean = false,
        val showTemperature: Boolean = true,
    ) : WidgetConfig()

    data class QuickActionsConfig(
        val enabledActions: List<QuickAction> = QuickAction.entries,
    ) : WidgetConfig()

    data class AppShortcutsConfig(
        val shortcuts: List<ShortcutInfo> = emptyList(),
    ) : WidgetConfig()

    data class MiniGamesConfig(
        val showLabels: Boolean = true,
        val compactMode: Boolean = false,
    ) : WidgetConfig()

    data class GameMusicPlaylistConfig(
        val playlist: List<Int> = emptyList(),
        val shuffle: Boolean = false,
        val repeatMode: Int = 0,
    ) : WidgetConfig()

    data class ScreenTimeConfig(
        val dailyLimitHours: Float = 4f,
        val showAppBreakdown: Boolean = false,
    ) : WidgetConfig()

    data class ContactsConfig(
        val favoriteContacts: List<String> = emptyList(),
    ) : WidgetConfig()

    data class AtAGlanceConfig(
        val showWeather: Boolean = true,
        val showNextEvent: Boolean = true,
        val showCommute: Boolean = false,
    ) : WidgetConfig()

    data class CalendarConfig(
        val maxEvents: Int = 3,
        val showWeekView: Boolean = false,
    ) : WidgetConfig()

    data class MusicButtonsConfig(
        val showLabels: Boolean = false,
    ) : WidgetConfig()
}
