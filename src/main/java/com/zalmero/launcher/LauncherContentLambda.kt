/*
 * Builds the launcher's Compose screen from the activity's current state and sends user changes
 * back into that activity. Its single invoke reads the activity's properties, plus the map of
 * notification counts keyed by String, and passes them as LauncherScreen parameters. Each matching
 * change callback is either a small handler or listener object built around the activity, or an
 * inline lambda that sets an activity property or calls an activity method. The activity is the
 * only shared state: data moves from its fields into the screen, and user actions move back
 * through the callbacks into its fields and methods.
 */
package com.zalmero.launcher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalmero.launcher.ui.LauncherScreen

/**
 * Content lambda for LauncherActivity.onCreate setContent block.
 */
internal class LauncherContentLambda(
    private val activity: LauncherActivity,
    private val notificationCounts: State<Map<String, Int>>
) {
        /**
         * Because invoke is an operator, an instance can be called like a function. Each
         * recomposition builds new handler and listener objects around the same activity. The snow
         * and drizzle handlers are created and invoked inside their lambdas, so every toggle gets
         * a fresh instance. New shortcuts are stored through settingsManager before
         * refreshShortcuts runs. The contacts permission is requested inline with READ_CONTACTS,
         * while the calendar permission goes through CalendarPermissionRequester. The clock
         * position goes straight to saveClockPosition as a bound reference. The weather landscape
         * opens through showWeatherLandscape and closes by clearing weatherLandscapeVisible.
         */
        @Composable
        operator fun invoke() {
            // Reading notificationCounts.value inside this composable subscribes it to that State,
            // so a new map recomposes this call. The music, wave, dynamic text, weather, snow,
            // drizzle and probe toggles first apply the new value and then open their dialog, so
            // the dialog opens after the setting has changed. The confirm-alert toggle writes both
            // confirmDeleteHomescreen and showConfirmAlertToggle with the same value, keeping the
            // two flags equal. Each auto-backup callback sets a single field, so frequency, day,
            // hour and minute change independently of each other. Icons per row and dock maximums
            // are passed as separate phone and tablet values, each with its own callback. Drawer
            // visible rows are passed for phone and tablet too, with their listeners below like
            // the other settings that have handler classes.
            LauncherScreen(
                isDrizzleEnabled = activity.isDrizzleEnabled,
                isSnowEnabled = activity.isSnowEnabled,
                iconTintMode = activity.iconTintMode,
                iconTintIntensity = activity.iconTintIntensity,
                drawerIconShapeMode = activity.drawerIconShapeMode,
                drawerIconGlowEnabled = activity.drawerIconGlowEnabled,
                dockIconShapeMode = activity.dockIconShapeMode,
                dockIconGlowEnabled = activity.dockIconGlowEnabled,
                notificationCounts = notificationCounts.value,
                themeType = activity.currentTheme,
                themeUnlockState = activity.themeUnlockState,
                batteryLevel = activity.batteryLevel,
                isCharging = activity.isCharging,
                clockSettings = activity.clockSettings,
                headerScale = activity.headerScale,
                onHeaderScaleChange = HeaderScaleChangeHandler(activity),
                headerShow = activity.showHeader,
                onHeaderShowChange = ShowHeaderChangeHandler(activity),
                headerShowTitle = activity.headerShowTitle,
                onHeaderShowTitleChange = HeaderShowTitleListener(activity),
                headerShowBattery = activity.headerShowBattery,
                onHeaderShowBatteryChange = HeaderShowBatteryListener(activity),
                headerShowClock = activity.headerShowClock,
                onHeaderShowClockChange = HeaderShowClockListener(activity),
                headerShowDate = activity.headerShowDate,
                onHeaderShowDateChange = HeaderShowDateListener(activity),
                headerShowStripe = activity.headerShowStripe,
                onHeaderShowStripeChange = HeaderShowStripeListener(activity),
                headerCustomTitle = activity.headerCustomTitle,
                onHeaderCustomTitleChange = HeaderCustomTitleListener(activity),
                headerLayout = activity.headerLayout,
                onHeaderLayoutChange = HeaderLayoutListener(activity),
                phoneIconsPerRow = activity.phoneIconsPerRow,
                tabletIconsPerRow = activity.tabletIconsPerRow,
                drawerFullExpand = activity.drawerFullExpand,
                drawerVisibleRowsPhone = activity.drawerVisibleRowsPhone,
                drawerVisibleRowsTablet= activity.drawerVisibleRowsTablet,
                homeGridColumns = activity.homeGridColumns,
                homeGridRows = activity.homeGridRows,
                widgetGridState = activity.widgetGridState,
                weatherData = activity.weatherData,
                launcherAudioManager = activity.launcherAudioManager,
                musicSync = activity.musicSync,
                onMusicEnabledChange = { activity.musicEnabled = it; activity.showMusicAnimationsDialog() },
                isThemeSyncEnabled = activity.themeSyncEnabled,
                onThemeSyncEnabledChange = ThemeSyncEnabledChangeHandler(activity),
                onSeekTo = { activity.launcherAudioManager.seekTo(it) },
                onPlayingTrackChange = { activity.launcherAudioManager.setCurrentTrack(it) },
                onWaveEnabledChange = { activity.waveEnabled = it; activity.showWaveAnimationsDialog() },
                onDynamicTextEnabledChange = { activity.dynamicTextEnabled = it; activity.showDynamicTextDialog() },
                onWeatherEnabledChange = { activity.weatherEnabled = it; activity.showWeatherAnimationsDialog() },
                onSnowEnabledChange = { SnowEnabledChangeHandler(activity)(it); activity.showSnowDialog() },
                onDrizzleEnabledChange = { DrizzleEnabledChangeHandler(activity)(it); activity.showDrizzleDialog() },
                onProbeEnabledChange = { activity.probeEnabled = it; activity.showProbeDialog() },
                onIconsPerRowPhoneChange = PhoneIconsPerRowListener(activity),
                onIconsPerRowTabletChange = TabletIconsPerRowListener(activity),
                phoneDockMaxApps = activity.phoneDockMaxApps,
                tabletDockMaxApps = activity.tabletDockMaxApps,
                dockIconSize = activity.dockIconSize,
                dockIconSpacing = activity.dockIconSpacing,
                dockHorizontalPadding = activity.dockHorizontalPadding,
                dockVerticalPadding = activity.dockVerticalPadding,
                showDock = activity.showDock,
                onShowDockChange = ShowDockChangeHandler(activity),
                showAppDrawerButton = activity.showAppDrawerButton,
                onShowAppDrawerButtonChange = ShowAppDrawerButtonListener(activity),
                showDockDivider = activity.showDockDivider,
                onShowDockDividerChange = ShowDockDividerListener(activity),
                onPhoneDockMaxAppsChange = PhoneDockMaxAppsChangeHandler(activity),
                onTabletDockMaxAppsChange = TabletDockMaxAppsChangeHandler(activity),
                onDockIconSizeChange = DockIconSizeChangeHandler(activity),
                onDockIconSpacingChange = DockIconSpacingChangeHandler(activity),
                onDockHorizontalPaddingChange = DockHorizontalPaddingChangeHandler(activity),
                onDockVerticalPaddingChange = DockVerticalPaddingChangeHandler(activity),
                onHomeGridColumnsChange = HomeGridColumnsListener(activity),
                onHomeGridRowsChange = HomeGridRowsListener(activity),
                onConfirmAlertEnabledChange = { enabled ->
                    activity.confirmDeleteHomescreen = enabled
                    activity.showConfirmAlertToggle = enabled // Both same for this toggle
                },
                onAutoBackupEnabledChange = { activity.autoBackupEnabled = it },
                onAutoBackupFrequencyChange = { activity.autoBackupFrequency = it },
                onAutoBackupDayChange = { activity.autoBackupDay = it },
                onAutoBackupHourChange = { activity.autoBackupHour = it },
                onAutoBackupMinuteChange = { activity.autoBackupMinute = it },
                onWeatherFabClick = { activity.showWeatherLandscape() },
                onThemeChange = ThemeChangeHandler(activity),
                onIconTintModeChange = IconTintModeChangeHandler(activity),
                onIconTintIntensityChange = IconTintIntensityChangeHandler(activity),
                onDrawerIconShapeModeChange = DrawerIconShapeModeChangeHandler(activity),
                onDrawerIconGlowEnabledChange = DrawerIconGlowEnabledChangeHandler(activity),
                onDockIconShapeModeChange = DockIconShapeModeChangeHandler(activity),
                onDockIconGlowEnabledChange = DockIconGlowEnabledChangeHandler(activity),
                onDrawerFullExpandChange = DrawerFullExpandListener(activity),
                onDrawerVisibleRowsPhoneChange = DrawerVisibleRowsPhoneListener(activity),
                onDrawerVisibleRowsTabletChange = DrawerVisibleRowsTabletListener(activity),
                musicEnabled = activity.musicEnabled,
                waveEnabled = activity.waveEnabled,
                dynamicTextEnabled = activity.dynamicTextEnabled,
                weatherEnabled = activity.weatherEnabled,
                probeEnabled = activity.probeEnabled,
                confirmAlertEnabled = activity.showConfirmAlertToggle,
                autoBackupEnabled = activity.autoBackupEnabled,
                autoBackupFrequency = activity.autoBackupFrequency,
                autoBackupDay = activity.autoBackupDay,
                autoBackupHour = activity.autoBackupHour,
                autoBackupMinute = activity.autoBackupMinute,
                shortcuts = activity.shortcuts,
                onAddShortcut = { app ->
                    activity.settingsManager.addShortcut(app.packageName, app.activityName)
                    activity.refreshShortcuts()
                },
                onPinToDock = AddDockAppListener(activity),
                onRemoveShortcut = RemoveShortcutListener(activity),
                showDraggableClock = activity.showDraggableClock,
                clockPositionX = activity.clockPositionX,
                clockPositionY = activity.clockPositionY,
                onClockPositionChange = activity::saveClockPosition,
                enableSearchActions = activity.settingsManager.enableSearchActions,
                autoOpenKeyboard = activity.settingsManager.autoOpenKeyboard,
                onWidgetGridStateChange = WidgetGridStateChangeHandler(activity),
                onRequestCalendarPermission = CalendarPermissionRequester(activity),
                calendarPermissionResults = activity.calendarPermissionResults,
                onRequestContactsPermission = { activity.contactsPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS) },
                contactsPermissionResults = activity.contactsPermissionResults,
                weatherLandscapeVisible = activity.weatherLandscapeVisible,
                onWeatherLandscapeDismiss = { activity.weatherLandscapeVisible = false }
            )
        }
    }
