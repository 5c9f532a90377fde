/*
 * Composes the whole home screen from parameters: stored settings and grid state come in, and
 * every change goes out through callbacks, so nothing here is persisted directly. Only transient
 * UI state is remembered locally, and each of those values opens one dialog, overlay or panel when
 * it is non-null or true; each one resets its value on choice or dismissal. Every grid edit builds
 * a new WidgetGridState, mostly through withPage on the page holding the widget, and passes it to
 * onWidgetGridStateChange. The owner is expected to feed the new state back in, which triggers the
 * next composition.
 */
package com.zalmero.launcher.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.zalmero.launcher.MusicSync
import com.zalmero.launcher.ThemeUnlockState
import com.zalmero.launcher.audio.LauncherAudioManager
import com.zalmero.launcher.data.ClockSettings
import com.zalmero.launcher.data.DockConfig
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.HeaderLayout
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.data.WidgetGridState
import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.ui.components.AppDrawerBottomSheet
import com.zalmero.launcher.ui.components.AppItem
import com.zalmero.launcher.ui.components.DockBar
import com.zalmero.launcher.ui.components.GestureHandler
import com.zalmero.launcher.ui.components.HeaderBar
import com.zalmero.launcher.ui.components.HomeScreen
import com.zalmero.launcher.ui.components.PersistentDrizzleOverlay
import com.zalmero.launcher.ui.components.PersistentSnowOverlay
import com.zalmero.launcher.ui.components.SettingRow
import com.zalmero.launcher.ui.components.SettingsPanel
import com.zalmero.launcher.ui.components.WidgetConfigDialog
import com.zalmero.launcher.ui.components.WidgetGrid
import com.zalmero.launcher.ui.components.WidgetMoveOverlay
import com.zalmero.launcher.ui.components.WidgetOption
import com.zalmero.launcher.ui.components.WidgetOptionsDialog
import com.zalmero.launcher.ui.components.WidgetPicker
import com.zalmero.launcher.ui.components.widgets.AdaptiveClockWidget
import com.zalmero.launcher.ui.components.widgets.AtAGlanceData
import com.zalmero.launcher.ui.components.widgets.AtAGlanceWidget
import com.zalmero.launcher.ui.components.widgets.CalendarWidget
import com.zalmero.launcher.ui.components.widgets.ContactsWidget
import com.zalmero.launcher.ui.components.widgets.GameMusicPlaylistWidget
import com.zalmero.launcher.ui.components.widgets.WeatherButton
import com.zalmero.launcher.ui.components.widgets.WeatherData
import com.zalmero.launcher.ui.components.widgets.WeatherLandscape
import com.zalmero.launcher.ui.components.widgets.WeatherWidget
import com.zalmero.launcher.ui.components.widgets.eventTimeText
import com.zalmero.launcher.ui.components.widgets.nextCalendarEvent
import com.zalmero.launcher.ui.components.withPage
import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.ScreenSizeClass
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.util.rememberScreenSizeClass

/**
 * The home screen: header on top, the widget grid pages in the middle, the dock at the bottom,
 * the snow and drizzle overlays when enabled, and the drawer, widget dialogs and settings panel
 * they open.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    onWeatherFabClick: () -> Unit,
    onThemeChange: (LauncherThemeType) -> Unit,
    onIconTintModeChange: (IconTintMode) -> Unit,
    onIconTintIntensityChange: (Float) -> Unit,
    onDrawerIconShapeModeChange: (IconShapeMode) -> Unit,
    onDrawerIconGlowEnabledChange: (Boolean) -> Unit,
    onDockIconShapeModeChange: (IconShapeMode) -> Unit,
    onDockIconGlowEnabledChange: (Boolean) -> Unit,
    onDrawerFullExpandChange: (Boolean) -> Unit,
    onDrawerVisibleRowsPhoneChange: (Int) -> Unit,
    onDrawerVisibleRowsTabletChange: (Int) -> Unit,
    musicEnabled: Boolean,
    waveEnabled: Boolean,
    dynamicTextEnabled: Boolean,
    weatherEnabled: Boolean,
    probeEnabled: Boolean,
    confirmAlertEnabled: Boolean,
    autoBackupEnabled: Boolean,
    autoBackupFrequency: Int,
    autoBackupDay: Int,
    autoBackupHour: Int,
    autoBackupMinute: Int,
    shortcuts: List<AppItem>,
    onAddShortcut: (AppItem) -> Unit,
    onPinToDock: (AppItem) -> Unit,
    onRemoveShortcut: (AppItem) -> Unit,
    showDraggableClock: Boolean,
    clockPositionX: Float,
    clockPositionY: Float,
    onClockPositionChange: (Float, Float) -> Unit,
    enableSearchActions: Boolean,
    autoOpenKeyboard: Boolean,
    onWidgetGridStateChange: (WidgetGridState) -> Unit,
    onRequestCalendarPermission: () -> Unit,
    calendarPermissionResults: Int,
    onRequestContactsPermission: () -> Unit,
    contactsPermissionResults: Int,
    weatherLandscapeVisible: Boolean,
    onWeatherLandscapeDismiss: () -> Unit
) {
    // Used for loading apps, launching them and reading calendar events inside widget content.
    val context = LocalContext.current
    val colors = LocalLauncherColors.current
    // Every size class other than COMPACT counts as a tablet, so both the medium and expanded
    // classes use the tablet settings.
    val screenSizeClass = rememberScreenSizeClass()
    val isTablet = screenSizeClass != ScreenSizeClass.COMPACT
    // The home grid settings size the grid at once; zero keeps the responsive default.
    val responsiveConfig = getResponsiveConfig(screenSizeClass)
    // A null grid state stays null, and the screen then shows an empty space instead of a grid.
    // Every edit below is built from this copy, so a saved state carries the overridden columns
    // and rows rather than the ones it arrived with.
    val gridState = widgetGridState?.copy(
        columns = if (homeGridColumns > 0) homeGridColumns else responsiveConfig.widgetGridColumns,
        rows = if (homeGridRows > 0) homeGridRows else responsiveConfig.widgetGridRows
    )
    // The installed apps are read again each time the launcher comes back to the front.
    var apps by remember { mutableStateOf(emptyList<AppItem>()) }
    // The Unit key means recomposition never restarts the effect; it runs again only on each
    // resume. The app list is read synchronously on the main thread. onPauseOrDispose is required
    // by the API and is empty because there is nothing to undo.
    LifecycleResumeEffect(Unit) {
        apps = loadInstalledApps(context)
        onPauseOrDispose { }
    }

    // Set from both the gesture handler and the header's settings button.
    var showSettings by remember { mutableStateOf(false) }
    // Opened by the dock's drawer button and by a swipe up on the dock.
    var showDrawer by remember { mutableStateOf(false) }
    // The app long-pressed in the dock or the drawer; a non-null value shows its add or pin menu.
    var drawerMenuApp by remember { mutableStateOf<AppItem?>(null) }
    // The empty cell and page index that were long-pressed; a non-null value shows the widget
    // picker for that spot.
    var pickerTarget by remember { mutableStateOf<Pair<WidgetPosition, Int>?>(null) }
    // The widget long-pressed outside edit mode; a non-null value shows its options dialog.
    var optionsWidget by remember { mutableStateOf<GridWidget?>(null) }
    // A non-null value shows the move overlay for this widget until a cell is chosen or the
    // overlay is dismissed.
    var movingWidget by remember { mutableStateOf<GridWidget?>(null) }
    // A non-null value shows the configuration dialog for this widget.
    var configuringWidget by remember { mutableStateOf<GridWidget?>(null) }
    // With confirm alert on, a removal first asks "Remove <name>?"
    var confirmingRemoval by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    // Every removal on this screen goes through here. With the alert off, the removal runs at
    // once; with it on, the name and the action are stored and run only when the confirm dialog's
    // Remove is pressed.
    val remove: (String, () -> Unit) -> Unit = { name, removal ->
        if (confirmAlertEnabled) confirmingRemoval = name to removal else removal()
    }
    // One launcher shared by the dock, the drawer and the shortcuts widget.
    val launch: (AppItem) -> Unit = { launchApp(context, it) }
    // A widget's new config, alone or in a stack, saved with the layout
    val saveConfig: (GridWidget, WidgetConfig) -> Unit = { widget, config ->
        val pageIndex = gridState?.pageIndexOf(widget.id) ?: -1
        if (gridState != null && pageIndex >= 0) {
            // pageIndexOf returns -1 when no page holds the widget, and then nothing is saved.
            // Both the loose copy and every stacked copy with this id get the config, because the
            // widget may sit in either place.
            onWidgetGridStateChange(gridState.withPage(pageIndex) { page ->
                page.updateWidget(widget.copy(config = config)).copy(stacks = page.stacks.map { s ->
                    s.copy(widgets = s.widgets.map { if (it.id == widget.id) it.copy(config = config) else it })
                })
            })
        }
    }

    // Settings can also be opened by a gesture, besides the header's settings button.
    GestureHandler(onOpenSettings = { showSettings = true }) {
        // Children later in this Box draw above the column, so the move overlay and the weather
        // effects cover the grid and the dock.
        Box(modifier = Modifier.fillMaxSize().background(colors.backgroundDark)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // With the header hidden, its per-element toggles have no visible effect.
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
                        layout = headerLayout,
                        onSettingsClick = { showSettings = true }
                    )
                }
                // The weather button is always shown, whatever the header settings are.
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                    WeatherButton(weatherData, onWeatherFabClick)
                }
                // A stable local copy for the lambdas below, all of which build their edits from
                // this composition's grid.
                val state = gridState
                if (state != null) {
                    // The weight lets the grid take all the height left between the header and the
                    // dock. Long-press opens options only outside edit mode, and a page swipe
                    // saves the new page index into the state.
                    WidgetGrid(
                        state = state,
                        onStateChange = onWidgetGridStateChange,
                        onWidgetClick = {},
                        onWidgetLongPress = { if (!state.isEditMode) optionsWidget = it },
                        onEmptySpaceLongPress = { position, page -> pickerTarget = position to page },
                        onPageChange = { onWidgetGridStateChange(state.copy(currentPageIndex = it)) },
                        modifier = Modifier.weight(1f),
                        clockWidgetContent = { widget, w, h ->
                            // The next upcoming event's title, read as At a Glance reads it
                            val next = remember(calendarPermissionResults) { nextCalendarEvent(context) }
                            AdaptiveClockWidget(widget, w, h, false, next?.title)
                        },
                        screenTimeWidgetContent = LauncherScreenLambdas.screenTimeWidgetContent,
                        shortcutsWidgetContent = { _, _, _ ->
                            HomeScreen(
                                shortcuts = shortcuts,
                                onShortcutClick = launch,
                                onShortcutLongClick = { app -> remove(app.label) { onRemoveShortcut(app) } },
                                isIconTintingEnabled = iconTintMode != IconTintMode.NONE,
                                iconTintMode = iconTintMode,
                                iconTintIntensity = iconTintIntensity,
                                notificationCounts = notificationCounts,
                                showDraggableClock = showDraggableClock,
                                clockPositionX = clockPositionX,
                                clockPositionY = clockPositionY,
                                clockShowSeconds = clockSettings.showSeconds,
                                onClockPositionChange = onClockPositionChange
                            )
                        },
                        weatherWidgetContent = { widget, w, h -> WeatherWidget(widget, w, h, weatherData) },
                        quickActionsWidgetContent = LauncherScreenLambdas.quickActionsWidgetContent,
                        calendarWidgetContent = { widget, w, h ->
                            CalendarWidget(widget, w, h, calendarPermissionResults, onRequestCalendarPermission)
                        },
                        contactsWidgetContent = { widget, w, h ->
                            ContactsWidget(widget, w, h, contactsPermissionResults, onRequestContactsPermission)
                        },
                        atAGlanceWidgetContent = { widget, w, h ->
                            // The fetched weather and the next upcoming event; commute has no source
                            val next = remember(calendarPermissionResults) { nextCalendarEvent(context) }
                            AtAGlanceWidget(widget, w, h, AtAGlanceData(
                                weatherData.icon, weatherData.temperature, weatherData.condition,
                                next?.title, next?.let(::eventTimeText)
                            ))
                        },
                        musicControlWidgetContent = LauncherScreenLambdas.musicControlWidgetContent,
                        musicButtonsWidgetContent = LauncherScreenLambdas.musicButtonsWidgetContent,
                        gameMusicPlaylistWidgetContent = { widget, w, h ->
                            GameMusicPlaylistWidget(widget, w, h, launcherAudioManager, musicSync, onSeekTo, onPlayingTrackChange, {
                                // A playlist change the widget reports is stored as its config,
                                // the same way the configuration dialog stores one.
                                saveConfig(widget, it)
                            })
                        },
                        miniGamesWidgetContent = LauncherScreenLambdas.miniGamesWidgetContent
                    )
                    // Edit mode is left only through this button, which also clears
                    // editingWidgetId.
                    if (state.isEditMode) {
                        TextButton(
                            onClick = { onWidgetGridStateChange(state.copy(isEditMode = false, editingWidgetId = null)) },
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) { Text("Done resizing", color = colors.highlight) }
                    }
                } else {
                    // This keeps the dock pinned to the bottom even when there is no grid.
                    Box(modifier = Modifier.weight(1f))
                }
                // The dock config comes from the unmodified state, whose dock config is the same
                // as gridState's. A dock icon spacing of -1, the stepper's auto value, passes null
                // instead of a size.
                if (showDock) {
                    DockBar(
                        dockConfig = widgetGridState?.dockConfig ?: DockConfig(),
                        apps = apps,
                        onAppClick = launch,
                        onAppLongClick = { drawerMenuApp = it },
                        onAppDrawerClick = { showDrawer = true },
                        onSwipeUp = { showDrawer = true },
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
            // The overlay needs both a grid and a widget being moved.
            val state = gridState
            val moving = movingWidget
            if (state != null && moving != null) {
                // The page currently holding the widget, looked up fresh because the widget may
                // have changed pages.
                val pageIndex = state.pageIndexOf(moving.id)
                // Choosing a cell saves the page with the widget moved there and closes the
                // overlay; dismissing it leaves the layout unchanged.
                WidgetMoveOverlay(
                    widget = moving,
                    page = state.pages[pageIndex],
                    gridColumns = state.columns,
                    gridRows = state.rows,
                    onMoveToPosition = { column, row ->
                        onWidgetGridStateChange(state.withPage(pageIndex) { it.updateWidget(moving.move(column, row)) })
                        movingWidget = null
                    },
                    onDismiss = { movingWidget = null }
                )
            }
            // Both effects stay composed at all times and are switched by their flags, drawn above
            // everything else in the Box.
            PersistentSnowOverlay(isEnabled = isSnowEnabled)
            PersistentDrizzleOverlay(isEnabled = isDrizzleEnabled)
        }
    }

    // The modal sheet opens straight to full height because the partly expanded state is skipped.
    // For a worked example of the fixed height: with 5 phone rows and a 48dp icon size, it is 156
    // + (48 + 54) × 5 = 666dp.
    AppDrawerBottomSheet(
        isVisible = showDrawer,
        apps = apps,
        onAppClick = launch,
        onAppLongClick = { drawerMenuApp = it },
        onSettingsClick = { showSettings = true },
        onPlayGameClick = {
            context.packageManager.getLaunchIntentForPackage("com.zalmero")?.let {
                // getLaunchIntentForPackage gives null when that package has no launch entry, and
                // then the click does nothing. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        },
        onDismiss = { showDrawer = false },
        // Full expand fills the screen; else the sheet is as tall as its header and search bar
        // (156dp) and the visible rows, each an icon, its label line (24dp) and 30dp of padding
        modifier = if (drawerFullExpand) Modifier else Modifier.height(
            156.dp + (responsiveConfig.iconSize + 54.dp) * (if (isTablet) drawerVisibleRowsTablet else drawerVisibleRowsPhone)
        ),
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        notificationCounts = notificationCounts,
        gridColumns = if (isTablet) tabletIconsPerRow else phoneIconsPerRow,
        autoOpenKeyboard = autoOpenKeyboard,
        enableSearchActions = enableSearchActions,
        iconTintMode = iconTintMode,
        iconTintIntensity = iconTintIntensity,
        iconShapeMode = drawerIconShapeMode,
        iconGlowEnabled = drawerIconGlowEnabled
    )

    // Both choices run their callback and then close the menu; Cancel or an outside tap only
    // closes it.
    drawerMenuApp?.let { app ->
        AlertDialog(
            onDismissRequest = { drawerMenuApp = null },
            containerColor = colors.backgroundMedium,
            title = { Text(app.label, color = colors.highlight) },
            text = {
                Column {
                    // Adds the app to the home shortcuts through the owner's callback.
                    Text("Add to home", color = colors.textPrimary, modifier = Modifier.fillMaxWidth().clickable {
                        onAddShortcut(app)
                        drawerMenuApp = null
                    }.padding(vertical = 10.dp))
                    // Pins the app to the dock through the owner's callback.
                    Text("Pin to dock", color = colors.textPrimary, modifier = Modifier.fillMaxWidth().clickable {
                        onPinToDock(app)
                        drawerMenuApp = null
                    }.padding(vertical = 10.dp))
                }
            },
            confirmButton = { TextButton(onClick = { drawerMenuApp = null }) { Text("Cancel") } }
        )
    }

    // The same grid copy again, now for the dialogs composed outside the Box.
    val state = gridState
    // The widget is added only when its page still exists and canMoveWidget accepts the widget's
    // own position and span. Otherwise the picker just closes and nothing is added.
    pickerTarget?.let { (position, pageIndex) ->
        WidgetPicker(
            targetPosition = position,
            onWidgetSelected = { widget ->
                val page = state?.pages?.getOrNull(pageIndex)
                if (state != null && page != null &&
                    page.canMoveWidget(widget, widget.position.column, widget.position.row, state.columns, state.rows)
                ) {
                    // The chosen widget is added to the long-pressed page, which need not be the
                    // page currently shown.
                    onWidgetGridStateChange(state.withPage(pageIndex) { it.addWidget(widget) })
                }
                pickerTarget = null
            },
            onDismiss = { pickerTarget = null }
        )
    }

    // An index of -1 means no page holds the widget, and then every choice only closes the dialog.
    optionsWidget?.let { widget ->
        val pageIndex = state?.pageIndexOf(widget.id) ?: -1
        // Non-null when the widget sits inside a stack on that page instead of standing alone.
        val stack = state?.pages?.getOrNull(pageIndex)?.stacks?.find { s -> s.widgets.any { it.id == widget.id } }
        WidgetOptionsDialog(
            title = widget.type.displayName,
            options = if (stack != null) {
                // A stacked widget offers Unstack in place of Edit and Move.
                listOf(WidgetOption.Configure, WidgetOption.Unstack, WidgetOption.Remove)
            } else {
                // A loose widget can be resized in edit mode or moved to another cell.
                listOf(WidgetOption.Configure, WidgetOption.Edit, WidgetOption.Move, WidgetOption.Remove)
            },
            onChoose = { option ->
                optionsWidget = null
                if (state != null && pageIndex >= 0) when (option) {
                    // Removal goes through remove, so with confirm alert on it waits for the
                    // confirm dialog.
                    WidgetOption.Remove -> remove(widget.type.displayName) {
                        onWidgetGridStateChange(state.withPage(pageIndex) { it.removeWidget(widget.id) })
                    }
                    // Opens the move overlay for this widget.
                    WidgetOption.Move -> movingWidget = widget
                    // Turns on grid edit mode for this widget and shows the Done resizing button;
                    // long-press options stay off until Done is pressed.
                    WidgetOption.Edit -> onWidgetGridStateChange(state.copy(isEditMode = true, editingWidgetId = widget.id))
                    // Opens the configuration dialog; its saved config goes through saveConfig.
                    WidgetOption.Configure -> configuringWidget = widget
                    // When the stack's widgets do not all fit, unstack returns null and the page
                    // is left unchanged.
                    WidgetOption.Unstack -> stack?.let { s ->
                        unstack(state.pages[pageIndex], s.id, state.columns, state.rows)?.let { page ->
                            onWidgetGridStateChange(state.withPage(pageIndex) { page })
                        }
                    }
                }
            },
            onDismiss = { optionsWidget = null }
        )
    }

    // The stored removal runs only from the Remove button; a dismissal or Cancel drops it without
    // removing anything.
    confirmingRemoval?.let { (name, removal) ->
        AlertDialog(
            onDismissRequest = { confirmingRemoval = null },
            containerColor = colors.backgroundMedium,
            title = { Text("Remove $name?", color = colors.highlight) },
            confirmButton = {
                TextButton(onClick = {
                    removal()
                    confirmingRemoval = null
                }) { Text("Remove") }
            },
            dismissButton = { TextButton(onClick = { confirmingRemoval = null }) { Text("Cancel") } }
        )
    }

    // Saving writes the config through saveConfig and then closes the dialog; dismissing it
    // discards the changes.
    configuringWidget?.let { widget ->
        WidgetConfigDialog(
            widget = widget,
            onSave = { config ->
                saveConfig(widget, config)
                configuringWidget = null
            },
            onDismiss = { configuringWidget = null }
        )
    }

    // Visibility is owned by the caller, and closing the landscape is reported through
    // onWeatherLandscapeDismiss.
    if (weatherLandscapeVisible) {
        WeatherLandscape(weatherData, onWeatherLandscapeDismiss)
    }

    // The settings panel is composed only while open, so its rows are rebuilt from the current
    // parameters each time.
    if (showSettings) {
        // takeUnless gives null for an unlocked theme, and setOfNotNull drops those nulls. For
        // example, with only PURPLE unlocked, the set holds the other five themes.
        val lockedThemes = setOfNotNull(
            LauncherThemeType.INVERTED.takeUnless { themeUnlockState.invertedUnlocked },
            LauncherThemeType.PURPLE.takeUnless { themeUnlockState.purpleUnlocked },
            LauncherThemeType.ZOMBIE.takeUnless { themeUnlockState.zombieUnlocked },
            LauncherThemeType.CODE_FALL.takeUnless { themeUnlockState.codeFallUnlocked },
            LauncherThemeType.WINTER.takeUnless { themeUnlockState.winterUnlocked },
            LauncherThemeType.CODE_RED.takeUnless { themeUnlockState.codeRedUnlocked }
        )
        // Rows appear in this order. The theme choice's last lambda accepts only themes outside
        // lockedThemes. A grid stepper's 0 means the responsive default, matching how gridState is
        // sized, and a spacing of -1 means the dock picks its own spacing.
        SettingsPanel(
            rows = listOf(
                SettingRow.Section("Theme"),
                SettingRow.Choice("Theme", themeType, LauncherThemeType.entries, { it.name }, onThemeChange, { it !in lockedThemes }),
                SettingRow.Toggle("Theme sync with ZalmeRo", isThemeSyncEnabled, onThemeSyncEnabledChange),
                SettingRow.Section("Effects"),
                SettingRow.Toggle("Snow", isSnowEnabled, onSnowEnabledChange),
                SettingRow.Toggle("Drizzle", isDrizzleEnabled, onDrizzleEnabledChange),
                SettingRow.Toggle("Music animations", musicEnabled, onMusicEnabledChange),
                SettingRow.Toggle("Wave animations", waveEnabled, onWaveEnabledChange),
                SettingRow.Toggle("Dynamic text", dynamicTextEnabled, onDynamicTextEnabledChange),
                SettingRow.Toggle("Weather animations", weatherEnabled, onWeatherEnabledChange),
                SettingRow.Toggle("Probe", probeEnabled, onProbeEnabledChange),
                SettingRow.Section("Header"),
                SettingRow.Toggle("Show header", headerShow, onHeaderShowChange),
                SettingRow.Toggle("Header title", headerShowTitle, onHeaderShowTitleChange),
                SettingRow.Toggle("Header battery", headerShowBattery, onHeaderShowBatteryChange),
                SettingRow.Toggle("Header clock", headerShowClock, onHeaderShowClockChange),
                SettingRow.Toggle("Header date", headerShowDate, onHeaderShowDateChange),
                SettingRow.Toggle("Header stripe", headerShowStripe, onHeaderShowStripeChange),
                SettingRow.TextInput("Custom title", headerCustomTitle, onHeaderCustomTitleChange),
                SettingRow.Choice("Header layout", headerLayout, HeaderLayout.entries, { it.displayName }, onHeaderLayoutChange),
                SettingRow.Fraction("Header scale", headerScale, 0.8f..1.5f, onHeaderScaleChange),
                SettingRow.Section("App drawer"),
                SettingRow.Stepper("Icons per row (phone)", phoneIconsPerRow, (3..6).toList(), onIconsPerRowPhoneChange),
                SettingRow.Stepper("Icons per row (tablet)", tabletIconsPerRow, (4..8).toList(), onIconsPerRowTabletChange),
                SettingRow.Toggle("Drawer full expand", drawerFullExpand, onDrawerFullExpandChange),
                SettingRow.Stepper("Visible rows (phone)", drawerVisibleRowsPhone, (4..8).toList(), onDrawerVisibleRowsPhoneChange),
                SettingRow.Stepper("Visible rows (tablet)", drawerVisibleRowsTablet, (3..6).toList(), onDrawerVisibleRowsTabletChange),
                SettingRow.Section("Home grid"),
                SettingRow.Stepper("Home grid columns", homeGridColumns, listOf(0) + (3..8), onHomeGridColumnsChange, autoValue = 0),
                SettingRow.Stepper("Home grid rows", homeGridRows, listOf(0) + (4..10), onHomeGridRowsChange, autoValue = 0),
                SettingRow.Section("Dock"),
                SettingRow.Toggle("Show dock", showDock, onShowDockChange),
                SettingRow.Toggle("App drawer button", showAppDrawerButton, onShowAppDrawerButtonChange),
                SettingRow.Toggle("Dock divider", showDockDivider, onShowDockDividerChange),
                SettingRow.Stepper("Dock apps (phone)", phoneDockMaxApps, (3..6).toList(), onPhoneDockMaxAppsChange),
                SettingRow.Stepper("Dock apps (tablet)", tabletDockMaxApps, (4..8).toList(), onTabletDockMaxAppsChange),
                SettingRow.Stepper("Dock icon size", dockIconSize, (40..64).toList(), onDockIconSizeChange),
                SettingRow.Stepper("Dock icon spacing", dockIconSpacing, listOf(-1) + (4..24), onDockIconSpacingChange, autoValue = -1),
                SettingRow.Stepper("Dock horizontal padding", dockHorizontalPadding, (8..24).toList(), onDockHorizontalPaddingChange),
                SettingRow.Stepper("Dock vertical padding", dockVerticalPadding, (4..16).toList(), onDockVerticalPaddingChange),
                SettingRow.Section("Icons"),
                SettingRow.Choice("Icon tint", iconTintMode, IconTintMode.entries, { it.displayName }, onIconTintModeChange),
                SettingRow.Fraction("Tint intensity", iconTintIntensity, 0f..1f, onIconTintIntensityChange),
                SettingRow.Choice("Drawer icon shape", drawerIconShapeMode, IconShapeMode.entries, { it.displayName }, onDrawerIconShapeModeChange),
                SettingRow.Toggle("Drawer icon glow", drawerIconGlowEnabled, onDrawerIconGlowEnabledChange),
                SettingRow.Choice("Dock icon shape", dockIconShapeMode, IconShapeMode.entries, { it.displayName }, onDockIconShapeModeChange),
                SettingRow.Toggle("Dock icon glow", dockIconGlowEnabled, onDockIconGlowEnabledChange),
                SettingRow.Section("Other"),
                SettingRow.Toggle("Confirm alert", confirmAlertEnabled, onConfirmAlertEnabledChange),
                SettingRow.Toggle("Auto backup", autoBackupEnabled, onAutoBackupEnabledChange),
                SettingRow.Stepper("Backup every (days)", autoBackupFrequency, (1..30).toList(), onAutoBackupFrequencyChange),
                SettingRow.Stepper("Backup day of week", autoBackupDay, (1..7).toList(), onAutoBackupDayChange),
                SettingRow.Stepper("Backup hour", autoBackupHour, (0..23).toList(), onAutoBackupHourChange),
                SettingRow.Stepper("Backup minute", autoBackupMinute, (0..59).toList(), onAutoBackupMinuteChange)
            ),
            onClose = { showSettings = false }
        )
    }
}

/** Starts the app's launcher activity in a task of its own. */
private fun launchApp(context: Context, app: AppItem) {
    // The explicit component targets the exact activity that was listed. FLAG_ACTIVITY_NEW_TASK
    // starts it in a task of its own rather than the launcher's.
    context.startActivity(
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(app.packageName, app.activityName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** The index of the page holding the widget, alone or in a stack. */
private fun WidgetGridState.pageIndexOf(widgetId: String): Int = pages.indexOfFirst { page ->
    page.widgets.any { it.id == widgetId } || page.stacks.any { s -> s.widgets.any { it.id == widgetId } }
}

/**
 * The page with the stack's widgets back on it: the current one where the stack stood, the others
 * in free cells. Null when they don't all fit.
 */
private fun unstack(page: WidgetPage, stackId: String, columns: Int, rows: Int): WidgetPage? {
    // A stack id no longer on the page yields null, and the caller then leaves the page unchanged.
    val stack = page.stacks.find { it.id == stackId } ?: return null
    // A stack with no current widget cannot be split, so the page is left as it was.
    val current = stack.getCurrentWidget() ?: return null
    // The stack is removed first, so the current widget can take over its exact position and span.
    var result = page.copy(stacks = page.stacks - stack).addWidget(current.copy(position = stack.position))
    // Minus removes the current widget by equality, so only the other widgets are placed in free
    // cells.
    for (widget in stack.widgets - current) {
        // Each search runs against the page built so far, so widgets placed earlier are never
        // overlapped by later ones.
        val free = result.findAvailablePosition(widget.position.columnSpan, widget.position.rowSpan, columns, rows)
            ?: return null
        // Each widget keeps its own span and only takes the free cell that was found for it.
        result = result.addWidget(widget.copy(position = free))
    }
    return result
}
