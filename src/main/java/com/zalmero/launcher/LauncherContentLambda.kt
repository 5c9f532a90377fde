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
         * Reads the activity's fields on every call and passes them down to the screen. Each
         * change comes back through a callback that writes the activity field, so the activity
         * remains the single holder of these settings.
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
            // visible rows are passed for phone and tablet too, but only header, dock, grid and
            // backup fields have write-back callbacks here.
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
                onHeaderScaleChange = { activity.headerScale = it },
                headerShow = activity.showHeader,
                onHeaderShowChange = { activity.showHeader = it },
                headerShowTitle = activity.headerShowTitle,
                onHeaderShowTitleChange = { activity.headerShowTitle = it },
                headerShowBattery = activity.headerShowBattery,
                onHeaderShowBatteryChange = { activity.headerShowBattery = it },
                headerShowClock = activity.headerShowClock,
                onHeaderShowClockChange = { activity.headerShowClock = it },
                headerShowDate = activity.headerShowDate,
                onHeaderShowDateChange = { activity.headerShowDate = it },
                headerShowStripe = activity.headerShowStripe,
                onHeaderShowStripeChange = { activity.headerShowStripe = it },
                headerCustomTitle = activity.headerCustomTitle,
                onHeaderCustomTitleChange = { activity.headerCustomTitle = it },
                headerLayout = activity.headerLayout,
                onHeaderLayoutChange = { activity.headerLayout = it },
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
                onMusicEnabledChange = { activity.setMusicEnabled(it); activity.showMusicAnimationsDialog() },
                isThemeSyncEnabled = activity.themeSyncEnabled,
                onThemeSyncEnabledChange = { activity.themeSyncEnabled = it },
                onSeekTo = { activity.launcherAudioManager.seekTo(it) },
                onPlayingTrackChange = { activity.launcherAudioManager.setCurrentTrack(it) },
                onWaveEnabledChange = { activity.setWaveEnabled(it); activity.showWaveAnimationsDialog() },
                onDynamicTextEnabledChange = { activity.setDynamicTextEnabled(it); activity.showDynamicTextDialog() },
                onWeatherEnabledChange = { activity.setWeatherEnabled(it); activity.showWeatherAnimationsDialog() },
                onSnowEnabledChange = { activity.setSnowEnabled(it); activity.showSnowDialog() },
                onDrizzleEnabledChange = { activity.setDrizzleEnabled(it); activity.showDrizzleDialog() },
                onProbeEnabledChange = { activity.setProbeEnabled(it); activity.showProbeDialog() },
                onIconsPerRowPhoneChange = { activity.phoneIconsPerRow = it },
                onIconsPerRowTabletChange = { activity.tabletIconsPerRow = it },
                phoneDockMaxApps = activity.phoneDockMaxApps,
                tabletDockMaxApps = activity.tabletDockMaxApps,
                dockIconSize = activity.dockIconSize,
                dockIconSpacing = activity.dockIconSpacing,
                dockHorizontalPadding = activity.dockHorizontalPadding,
                dockVerticalPadding = activity.dockVerticalPadding,
                showDock = activity.showDock,
                onShowDockChange = { activity.showDock = it },
                showAppDrawerButton = activity.showAppDrawerButton,
                onShowAppDrawerButtonChange = { activity.showAppDrawerButton = it },
                showDockDivider = activity.showDockDivider,
                onShowDockDividerChange = { activity.showDockDivider = it },
                onPhoneDockMaxAppsChange = { activity.phoneDockMaxApps = it },
                onTabletDockMaxAppsChange = { activity.tabletDockMaxApps = it },
                onDockIconSizeChange = { activity.dockIconSize = it },
                onDockIconSpacingChange = { activity.dockIconSpacing = it },
                onDockHorizontalPaddingChange = { activity.dockHorizontalPadding = it },
                onDockVerticalPaddingChange = { activity.dockVerticalPadding = it },
                onHomeGridColumnsChange = { activity.homeGridColumns = it },
                onHomeGridRowsChange = { activity.homeGridRows = it },
                onConfirmAlertEnabledChange = { enabled ->
                    activity.confirmDeleteHomescreen = enabled
                    activity.showConfirmAlertToggle = enabled // Both same for this toggle
                },
                onAutoBackupEnabledChange = { activity.autoBackupEnabled = it },
                onAutoBackupFrequencyChange = { activity.autoBackupFrequency = it },
                onAutoBackupDayChange = { activity.autoBackupDay = it },
                onAutoBackupHourChange = { activity.autoBackupHour = it },
                onAutoBackupMinuteChange = { activity.autoBackupMinute = it },
                onWeatherFabClick = { activity.showWeatherLandscape() }
            )
        }
    }
