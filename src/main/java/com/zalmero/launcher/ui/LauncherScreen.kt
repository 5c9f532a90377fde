package com.zalmero.launcher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalmero.launcher.MusicSync
import com.zalmero.launcher.ThemeUnlockState
import com.zalmero.launcher.audio.LauncherAudioManager
import com.zalmero.launcher.data.ClockSettings
import com.zalmero.launcher.data.HeaderLayout
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.data.WidgetGridState
import com.zalmero.launcher.ui.components.AppItem
import com.zalmero.launcher.ui.components.DockBar
import com.zalmero.launcher.ui.components.HeaderBar
import com.zalmero.launcher.ui.components.PersistentDrizzleOverlay
import com.zalmero.launcher.ui.components.PersistentSnowOverlay
import com.zalmero.launcher.ui.components.WidgetGrid
import com.zalmero.launcher.ui.components.widgets.WeatherData
import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.util.rememberScreenSizeClass
import com.zalmero.launcher.util.ScreenSizeClass

/**
 * The home screen: header on top, the widget grid pages in the middle, the dock at the bottom,
 * and the snow and drizzle overlays when enabled.
 */
@Composable
fun LauncherScreen(
    isDrizzleEnabled: Boolean,
    isSnowEnabled: Boolean,
    iconTintMode: IconTintMode,
    iconTintIntensity: Float,
    drawerIconShapeMode: IconShapeMode,
    drawerIconGlowEnabled: Boolean,
    dockIconShapeMode: IconShapeMode,
    dockIconGlowEnabled: Boolean,
    notificationCounts: Map<String, Int>,
    themeType: LauncherThemeType,
    themeUnlockState: ThemeUnlockState,
    batteryLevel: Int,
    isCharging: Boolean,
    clockSettings: ClockSettings,
    headerScale: Float,
    onHeaderScaleChange: (Float) -> Unit,
    headerShow: Boolean,
    onHeaderShowChange: (Boolean) -> Unit,
    headerShowTitle: Boolean,
    onHeaderShowTitleChange: (Boolean) -> Unit,
    headerShowBattery: Boolean,
    onHeaderShowBatteryChange: (Boolean) -> Unit,
    headerShowClock: Boolean,
    onHeaderShowClockChange: (Boolean) -> Unit,
    headerShowDate: Boolean,
    onHeaderShowDateChange: (Boolean) -> Unit,
    headerShowStripe: Boolean,
    onHeaderShowStripeChange: (Boolean) -> Unit,
    headerCustomTitle: String,
    onHeaderCustomTitleChange: (String) -> Unit,
    headerLayout: HeaderLayout,
    onHeaderLayoutChange: (HeaderLayout) -> Unit,
    phoneIconsPerRow: Int,
    tabletIconsPerRow: Int,
    drawerFullExpand: Boolean,
    drawerVisibleRowsPhone: Int,
    drawerVisibleRowsTablet: Int,
    homeGridColumns: Int,
    homeGridRows: Int,
    widgetGridState: WidgetGridState?,
    weatherData: WeatherData,
    launcherAudioManager: LauncherAudioManager,
    musicSync: MusicSync,
    onMusicEnabledChange: (Boolean) -> Unit,
    isThemeSyncEnabled: Boolean,
    onThemeSyncEnabledChange: (Boolean) -> Unit,
    onSeekTo: (Float) -> Unit,
    onPlayingTrackChange: (Int) -> Unit,
    onWaveEnabledChange: (Boolean) -> Unit,
    onDynamicTextEnabledChange: (Boolean) -> Unit,
    onWeatherEnabledChange: (Boolean) -> Unit,
    onSnowEnabledChange: (Boolean) -> Unit,
    onDrizzleEnabledChange: (Boolean) -> Unit,
    onProbeEnabledChange: (Boolean) -> Unit,
    onIconsPerRowPhoneChange: (Int) -> Unit,
    onIconsPerRowTabletChange: (Int) -> Unit,
    phoneDockMaxApps: Int,
    tabletDockMaxApps: Int,
    dockIconSize: Int,
    dockIconSpacing: Int,
    dockHorizontalPadding: Int,
    dockVerticalPadding: Int,
    showDock: Boolean,
    onShowDockChange: (Boolean) -> Unit,
    showAppDrawerButton: Boolean,
    onShowAppDrawerButtonChange: (Boolean) -> Unit,
    showDockDivider: Boolean,
    onShowDockDividerChange: (Boolean) -> Unit,
    onPhoneDockMaxAppsChange: (Int) -> Unit,
    onTabletDockMaxAppsChange: (Int) -> Unit,
    onDockIconSizeChange: (Int) -> Unit,
    onDockIconSpacingChange: (Int) -> Unit,
    onDockHorizontalPaddingChange: (Int) -> Unit,
    onDockVerticalPaddingChange: (Int) -> Unit,
    onHomeGridColumnsChange: (Int) -> Unit,
    onHomeGridRowsChange: (Int) -> Unit,
    onConfirmAlertEnabledChange: (Boolean) -> Unit,
    onAutoBackupEnabledChange: (Boolean) -> Unit,
    onAutoBackupFrequencyChange: (Int) -> Unit,
    onAutoBackupDayChange: (Int) -> Unit,
    onAutoBackupHourChange: (Int) -> Unit,
    onAutoBackupMinuteChange: (Int) -> Unit,
    onWeatherFabClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    val screenSizeClass = rememberScreenSizeClass()
    val isTablet = screenSizeClass != ScreenSizeClass.COMPACT
    val apps = emptyList<AppItem>()

    Box(modifier = Modifier.fillMaxSize().background(colors.backgroundDark)) {
        Column(modifier = Modifier.fillMaxSize()) {
            if (headerShow) {
                HeaderBar(
                    clockSettings = clockSettings,
                    batteryLevel = batteryLevel,
                    isCharging = isCharging,
                    scale = headerScale,
                    showTitle = headerShowTitle,
                    showBattery = headerShowBattery,
                    showClock = headerShowClock,
                    showDate = headerShowDate,
                    showStripe = headerShowStripe,
                    customTitle = headerCustomTitle,
                    layout = headerLayout
                )
            }
            if (widgetGridState != null) {
                WidgetGrid(
                    state = widgetGridState,
                    onStateChange = {},
                    onWidgetClick = {},
                    onWidgetLongPress = {},
                    onEmptySpaceLongPress = { _, _ -> },
                    onPageChange = {},
                    modifier = Modifier.weight(1f),
                    clockWidgetContent = LauncherScreenLambdas.lambda1,
                    screenTimeWidgetContent = LauncherScreenLambdas.lambda2,
                    quickActionsWidgetContent = LauncherScreenLambdas.lambda3,
                    contactsWidgetContent = LauncherScreenLambdas.lambda4,
                    atAGlanceWidgetContent = LauncherScreenLambdas.lambda5,
                    musicControlWidgetContent = LauncherScreenLambdas.lambda6,
                    musicButtonsWidgetContent = LauncherScreenLambdas.lambda7,
                    miniGamesWidgetContent = LauncherScreenLambdas.lambda8
                )
            } else {
                Box(modifier = Modifier.weight(1f))
            }
            if (showDock) {
                DockBar(
                    dockConfig = widgetGridState?.dockConfig ?: com.zalmero.launcher.data.DockConfig(),
                    apps = apps,
                    onAppClick = {},
                    onAppLongClick = {},
                    onAppDrawerClick = {},
                    modifier = Modifier.fillMaxWidth(),
                    notificationCounts = notificationCounts,
                    iconTintMode = iconTintMode,
                    iconTintIntensity = iconTintIntensity,
                    iconShapeMode = dockIconShapeMode,
                    iconGlowEnabled = dockIconGlowEnabled,
                    effectiveMaxApps = if (isTablet) tabletDockMaxApps else phoneDockMaxApps,
                    iconSize = dockIconSize.dp,
                    iconSpacing = if (dockIconSpacing < 0) null else dockIconSpacing.dp,
                    horizontalPadding = dockHorizontalPadding.dp,
                    verticalPadding = dockVerticalPadding.dp,
                    showAppDrawerButton = showAppDrawerButton,
                    showDivider = showDockDivider
                )
            }
        }
        PersistentSnowOverlay(isEnabled = isSnowEnabled)
        PersistentDrizzleOverlay(isEnabled = isDrizzleEnabled)
    }
}
