/*
 * Runs the launcher's home screen and holds its state as Compose state fields, so any write to
 * them redraws the UI built by LauncherContent. In onCreate it creates the managers, copies saved
 * values from LauncherSettingsManager into those fields, builds the widget grid, goes full screen
 * and sets the content, then does a first load of theme, shortcuts and weather. A battery receiver
 * and three permission launchers feed state from outside. onResume runs the theme, shortcut and
 * weather refreshes again, onPause may pause audio, and onDestroy unregisters the receiver and
 * releases audio. The lateinit managers must be set in onCreate before any other method reads
 * them.
 */
package com.zalmero.launcher

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.zalmero.launcher.audio.LauncherAudioManager
import com.zalmero.launcher.data.ClockSettings
import com.zalmero.launcher.data.HeaderLayout
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.data.LauncherSettingsManager
import com.zalmero.launcher.data.LocationProvider
import com.zalmero.launcher.data.WeatherRepository
import com.zalmero.launcher.data.WidgetGridState
import com.zalmero.launcher.data.WidgetLayoutManager
import com.zalmero.launcher.service.NotificationListener
import com.zalmero.launcher.ui.components.AppItem
import com.zalmero.launcher.ui.components.widgets.WeatherData
import com.zalmero.launcher.ui.loadInstalledApps
import com.zalmero.launcher.ui.theme.LauncherTheme
import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.launcher.util.calculateScreenSizeClass
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.widget.ScoreWidgetProvider
import kotlinx.coroutines.launch

/**
 * Main launcher activity.
 */
class LauncherActivity : ComponentActivity() {

    // Theme system
    lateinit var themeSync: ThemeSync
    lateinit var musicSync: MusicSync
    lateinit var launcherAudioManager: LauncherAudioManager

    // Theme state
    var currentTheme by mutableStateOf(LauncherThemeType.DEFAULT)
    var isDrizzleEnabled by mutableStateOf(false)
    var isSnowEnabled by mutableStateOf(false)
    /**
     * Only refreshTheme writes this, from themeSync.getUnlockState(). The theme check there reads
     * it.
     */
    var themeUnlockState by mutableStateOf(ThemeUnlockState())
        private set
    
    // Settings
    var themeSyncEnabled by mutableStateOf(true)
    
    /**
     * Read once from settingsManager in onCreate. Nothing in this class writes it after that.
     */
    var clockSettings by mutableStateOf(ClockSettings())
        private set

    // Exposed settings managers for external access
    lateinit var settingsManager: LauncherSettingsManager
    lateinit var widgetLayoutManager: WidgetLayoutManager

    // Layout config
    var phoneIconsPerRow by mutableIntStateOf(4)
    var tabletIconsPerRow by mutableIntStateOf(6)
    var drawerFullExpand by mutableStateOf(false)
    var drawerVisibleRowsPhone by mutableIntStateOf(6)
    var drawerVisibleRowsTablet by mutableIntStateOf(5)
        
    /**
     * A value of 0 for columns or rows means "not configured". onCreate then takes the responsive
     * default for that screen size.
     */
    var homeGridColumns by mutableIntStateOf(0)
    var homeGridRows by mutableIntStateOf(0)

    var iconTintMode by mutableStateOf(IconTintMode.NONE)
    var iconTintIntensity by mutableFloatStateOf(0.65f)

    // Separate icon shape/glow for each icon type
    var drawerIconShapeMode by mutableStateOf(IconShapeMode.NONE)
    var drawerIconGlowEnabled by mutableStateOf(false)

    var dockIconShapeMode by mutableStateOf(IconShapeMode.NONE)
    var dockIconGlowEnabled by mutableStateOf(false)

    // Separate Header settings
    var headerScale by mutableFloatStateOf(1f)
    var showHeader by mutableStateOf(true)
    var headerShowTitle by mutableStateOf(true)
    var headerShowBattery by mutableStateOf(true)
    var headerShowClock by mutableStateOf(true)
    var headerShowDate by mutableStateOf(true)
    var headerShowStripe by mutableStateOf(true)
    var headerCustomTitle by mutableStateOf("")
    var headerLayout by mutableStateOf(HeaderLayout.DEFAULT)

    // Clock overlay settings
    var showDraggableClock by mutableStateOf(false)
        /**
         * Set from settings in onCreate only. Nothing here changes it afterwards.
         */
        private set
    /**
     * These defaults hold only until onCreate loads the saved position. Afterwards only
     * saveClockPosition changes them.
     */
    var clockPositionX by mutableFloatStateOf(0.5f)
        private set
    var clockPositionY by mutableFloatStateOf(0.3f)
        private set

    // Dock settings
    var phoneDockMaxApps by mutableIntStateOf(5)
    var tabletDockMaxApps by mutableIntStateOf(6)
    var dockIconSize by mutableIntStateOf(48)
    var dockIconSpacing by mutableIntStateOf(-1)
    var dockHorizontalPadding by mutableIntStateOf(12)
    var dockVerticalPadding by mutableIntStateOf(8)
    var showDock by mutableStateOf(true)
    var showAppDrawerButton by mutableStateOf(true)
    var showDockDivider by mutableStateOf(true)

    // Widget Grid State
    var widgetGridState by mutableStateOf<WidgetGridState?>(null)

    // ZalmeRo effect toggles, kept on the activity
    var musicEnabled by mutableStateOf(false)
    var waveEnabled by mutableStateOf(false)
    var dynamicTextEnabled by mutableStateOf(false)
    var weatherEnabled by mutableStateOf(false)
    var probeEnabled by mutableStateOf(false)

    // Confirm-alert and auto-backup settings
    var confirmDeleteHomescreen by mutableStateOf(false)
    var showConfirmAlertToggle by mutableStateOf(false)
    var autoBackupEnabled by mutableStateOf(false)
    var autoBackupFrequency by mutableIntStateOf(1)
    var autoBackupDay by mutableIntStateOf(1)
    var autoBackupHour by mutableIntStateOf(3)
    var autoBackupMinute by mutableIntStateOf(0)

    // Full forecast view, opened by the weather button
    var weatherLandscapeVisible by mutableStateOf(false)

    // Battery state
    var batteryLevel by mutableIntStateOf(100)
        private set
    var isCharging by mutableStateOf(false)
        private set

    // Shortcuts state
    var shortcuts by mutableStateOf<List<AppItem>>(emptyList())
        private set

    // Weather state
    private lateinit var weatherRepository: WeatherRepository
    private lateinit var locationProvider: LocationProvider
    var weatherData by mutableStateOf(WeatherData())
        private set

    // Location permission launcher
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
        if (fineLocationGranted || coarseLocationGranted) {
            refreshWeather()
        }
    }

    // Calendar permission launcher; each result makes the calendar widget read the provider again
    var calendarPermissionResults by mutableIntStateOf(0)
        private set
    val calendarPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        calendarPermissionResults++
    }

    // Contacts permission launcher; each result makes the contacts widget check again
    var contactsPermissionResults by mutableIntStateOf(0)
        private set
    val contactsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        contactsPermissionResults++
    }

    // Battery receiver
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // Both extras default to -1, so a broadcast without them fails the check below and
                // keeps the previous level.
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                if (level >= 0 && scale > 0) {
                    // Integer maths gives a whole percentage. For example, level 45 and scale 100
                    // give 45, and level 3 and scale 4 give 300 / 4 = 75.
                    batteryLevel = (level * 100) / scale
                }
                val status = it.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // FULL counts as charging. A missing status (-1) gives false.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                             status == BatteryManager.BATTERY_STATUS_FULL
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize managers
        themeSync = ThemeSync(this)
        musicSync = MusicSync(this)
        launcherAudioManager = LauncherAudioManager(this)
        settingsManager = LauncherSettingsManager(this)
        widgetLayoutManager = WidgetLayoutManager(this)
        weatherRepository = WeatherRepository(this)
        locationProvider = LocationProvider(this)

        // Load settings
        clockSettings = settingsManager.clockSettings
        themeSyncEnabled = settingsManager.themeSyncEnabled
        
        phoneIconsPerRow = settingsManager.phoneIconsPerRow
        tabletIconsPerRow = settingsManager.tabletIconsPerRow
        drawerFullExpand = settingsManager.drawerFullExpand
        drawerVisibleRowsPhone = settingsManager.drawerVisibleRowsPhone
        drawerVisibleRowsTablet = settingsManager.drawerVisibleRowsTablet
        
        // Home grid settings
        homeGridColumns = settingsManager.homeGridColumns
        homeGridRows = settingsManager.homeGridRows
        
        iconTintMode = settingsManager.iconTintMode
        iconTintIntensity = settingsManager.iconTintIntensity

        // Icon shape/glow settings
        drawerIconShapeMode = settingsManager.drawerIconShapeMode
        drawerIconGlowEnabled = settingsManager.drawerIconGlowEnabled
        dockIconShapeMode = settingsManager.dockIconShapeMode
        dockIconGlowEnabled = settingsManager.dockIconGlowEnabled

        // Load separate Header settings
        headerScale = settingsManager.headerScale
        showHeader = settingsManager.showHeader
        headerShowTitle = settingsManager.headerShowTitle
        headerShowBattery = settingsManager.headerShowBattery
        headerShowClock = settingsManager.headerShowClock
        headerShowDate = settingsManager.headerShowDate
        headerShowStripe = settingsManager.headerShowStripe
        headerCustomTitle = settingsManager.headerCustomTitle
        headerLayout = settingsManager.headerLayout

        // Clock overlay
        showDraggableClock = settingsManager.showDraggableClock
        clockPositionX = settingsManager.clockPositionX
        clockPositionY = settingsManager.clockPositionY

        // Load dock settings
        phoneDockMaxApps = settingsManager.phoneDockMaxApps
        tabletDockMaxApps = settingsManager.tabletDockMaxApps
        dockIconSize = settingsManager.dockIconSize
        dockIconSpacing = settingsManager.dockIconSpacing
        dockHorizontalPadding = settingsManager.dockHorizontalPadding
        dockVerticalPadding = settingsManager.dockVerticalPadding
        showDock = settingsManager.showDock
        showAppDrawerButton = settingsManager.showAppDrawerButton
        showDockDivider = settingsManager.showDockDivider
        
        // Initialize Widget Grid
        val screenSizeClass = calculateScreenSizeClass(this)
        val responsiveConfig = getResponsiveConfig(screenSizeClass)
        // Use configured grid size or fallback to responsive default
        val gridCols = if (homeGridColumns > 0) homeGridColumns else responsiveConfig.widgetGridColumns
        val gridRows = if (homeGridRows > 0) homeGridRows else responsiveConfig.widgetGridRows
        
        widgetGridState = widgetLayoutManager.loadWidgetGridState(gridCols, gridRows)

        // Full screen immersive
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContent {
            // Collects the listener's shared counts flow, so new notifications recompose the
            // content.
            val notificationCounts by NotificationListener.notificationCounts.collectAsState()
            
            // LauncherTheme reads currentTheme, which is Compose state, so a refreshTheme change
            // reaches the whole UI.
            LauncherTheme(currentTheme) {
                LauncherContent(this, notificationCounts)
            }
        }

        // Register battery receiver
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        // Initial load
        refreshTheme()
        refreshShortcuts()
        requestLocationPermissionAndFetchWeather()
    }

    /**
     * Each dialog only shows the flag's current value. It does not toggle or save it.
     */
    fun showMusicAnimationsDialog() = showSettingDialog("Music animations", musicEnabled)
    fun showWaveAnimationsDialog() = showSettingDialog("Wave animations", waveEnabled)
    fun showDynamicTextDialog() = showSettingDialog("Dynamic text", dynamicTextEnabled)
    fun showWeatherAnimationsDialog() = showSettingDialog("Weather animations", weatherEnabled)
    fun showSnowDialog() = showSettingDialog("Snow", isSnowEnabled)
    fun showDrizzleDialog() = showSettingDialog("Drizzle", isDrizzleEnabled)
    fun showProbeDialog() = showSettingDialog("Probe", probeEnabled)

    private fun showSettingDialog(name: String, enabled: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(name)
            .setMessage("$name is now ${if (enabled) "on" else "off"}.")
            .setPositiveButton("OK", null)
            .show()
    }

    /** Saves where the draggable clock was dropped. */
    fun saveClockPosition(x: Float, y: Float) {
        // Updates the state the UI reads and persists the same values through settingsManager, so
        // a restart restores this position.
        clockPositionX = x
        clockPositionY = y
        settingsManager.clockPositionX = x
        settingsManager.clockPositionY = y
    }

    /**
     * Only shows the forecast view. Closing it must be handled wherever the flag is cleared.
     */
    fun showWeatherLandscape() {
        weatherLandscapeVisible = true
    }

    /**
     * The body does not call super, so Back never finishes this activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored on the home screen
    }

    override fun onResume() {
        super.onResume()
        refreshTheme()
        refreshShortcuts()
        // Weather refreshes here only if permission is already granted. Only onCreate's path asks
        // for it.
        if (locationProvider.hasLocationPermission()) {
            refreshWeather()
        }
    }

    override fun onPause() {
        super.onPause()
        // If music sync is enabled, audio keeps playing while the launcher is paused.
        if (!musicSync.isMusicSyncEnabled()) {
            launcherAudioManager.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is swallowed, so release() below still runs.
        try {
            unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {}
        launcherAudioManager.release()
    }

    /**
     * Refresh theme state from ThemeSync or local settings
     */
    private fun refreshTheme() {
        val previousTheme = currentTheme
        themeUnlockState = themeSync.getUnlockState()

        if (themeSyncEnabled) {
            val syncState = themeSync.getSyncState()
            currentTheme = syncState.theme
            isDrizzleEnabled = syncState.isDrizzleEnabled
            isSnowEnabled = syncState.isSnowEnabled
        } else {
            currentTheme = try {
                // valueOf throws on a stored name with no matching enum value, for example "FOO".
                // That case gives DEFAULT.
                LauncherThemeType.valueOf(settingsManager.localTheme)
            } catch (e: IllegalArgumentException) {
                LauncherThemeType.DEFAULT
            }
            isDrizzleEnabled = settingsManager.localDrizzle
            isSnowEnabled = settingsManager.localSnow
        }

        // Check if current theme is unlocked, if not revert to DEFAULT
        val isThemeUnlocked = when (currentTheme) {
            LauncherThemeType.DEFAULT -> true
            LauncherThemeType.INVERTED -> themeUnlockState.invertedUnlocked
            LauncherThemeType.PURPLE -> themeUnlockState.purpleUnlocked
            LauncherThemeType.ZOMBIE -> themeUnlockState.zombieUnlocked
            LauncherThemeType.CODE_FALL -> themeUnlockState.codeFallUnlocked
            LauncherThemeType.WINTER -> themeUnlockState.winterUnlocked
            LauncherThemeType.CODE_RED -> themeUnlockState.codeRedUnlocked
        }
        
        if (!isThemeUnlocked) {
            currentTheme = LauncherThemeType.DEFAULT
            // Writes DEFAULT back to whichever source was read, so the next refresh gets an
            // unlocked theme from the start.
            if (themeSyncEnabled) {
                themeSync.setTheme(LauncherThemeType.DEFAULT)
            } else {
                settingsManager.localTheme = "DEFAULT"
            }
        }
        // The score widget takes the new theme's colours
        if (currentTheme != previousTheme) ScoreWidgetProvider.refreshWidgets(this)
    }

    fun refreshShortcuts() {
        // Keeps the saved order and drops entries whose package and activity pair matches no
        // installed app, such as an uninstalled app. find takes the first match, and a saved entry
        // listed twice appears twice.
        val savedShortcuts = settingsManager.homeShortcuts
        val allApps = loadInstalledApps(this)
        shortcuts = savedShortcuts.mapNotNull { info ->
            allApps.find { it.packageName == info.packageName && it.activityName == info.activityName }
        }
    }

    /**
     * Fetches at once if permission is already held. Otherwise it asks for fine and coarse
     * location, and the launcher's callback fetches on a grant.
     */
    private fun requestLocationPermissionAndFetchWeather() {
        if (locationProvider.hasLocationPermission()) {
            refreshWeather()
        } else {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    private fun refreshWeather() {
        // Each call starts a new coroutine in lifecycleScope, which is cancelled when the activity
        // is destroyed. Overlapping calls can each write weatherData, and the last to finish wins.
        lifecycleScope.launch {
            var location = locationProvider.getLastKnownLocation()
            // The cached location is tried first. A fresh location is requested only when there is
            // none.
            if (location == null) {
                location = locationProvider.getCurrentLocation()
            }
            // If no location can be found, weatherData is left as it was.
            location?.let { loc ->
                val weather = weatherRepository.getWeather(loc.latitude, loc.longitude)
                weatherData = weather
            }
        }
    }
}
