/*
 * Seeds Robolectric's package manager with launchable apps and writes a saved widget layout
 * through WidgetLayoutManager. Tests call these from their setup rules, so this state exists
 * before the activity reads it.
 */
package com.zalmero.launcher

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetGridState
import com.zalmero.launcher.data.WidgetLayoutManager
import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetStack
import com.zalmero.launcher.data.WidgetType
import com.zalmero.launcher.data.getDefaultConfig
import org.robolectric.Shadows.shadowOf

/** Test input for Robolectric's package manager and the saved home layout. */
object TestApps {
    /**
     * Read on each access, so it is always the current test's application context.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Installs a package with one launchable activity, `<package>.Main`, labelled [label]. */
    fun install(packageName: String, label: String) {
        val app = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        val main = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.Main"
            nonLocalizedLabel = label
            applicationInfo = app
            exported = true
        }
        val pm = shadowOf(context.packageManager)
        // The package, its activity and a MAIN/LAUNCHER intent filter are all registered, so a
        // query for launcher activities resolves `<package>.Main`.
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = app })
        pm.addOrUpdateActivity(main)
        pm.addIntentFilterForActivity(ComponentName(packageName, main.name), IntentFilter("android.intent.action.MAIN").apply {
            addCategory("android.intent.category.LAUNCHER")
        })
    }

    /**
     * Spans default to the type's minimum and config to the type's default, so widget(CLOCK, 0, 0)
     * is a minimum-size clock at the top-left cell.
     */
    fun widget(type: WidgetType, column: Int, row: Int, columnSpan: Int = type.minColumnSpan, rowSpan: Int = type.minRowSpan) =
        GridWidget(type = type, position = WidgetPosition(column, row, columnSpan, rowSpan), config = getDefaultConfig(type))

    /** Saves a 4x6 layout of one page holding [widgets] and [stacks], plus an empty second page. */
    fun saveLayout(widgets: List<GridWidget>, stacks: List<WidgetStack> = emptyList(), dock: List<String> = emptyList()) {
        // Page 0 is saved as the current page, and the dock holds the given strings.
        WidgetLayoutManager(context).saveWidgetGridState(
            WidgetGridState(
                4, 6, listOf(WidgetPage(0, widgets, stacks), WidgetPage(1)), 0,
                com.zalmero.launcher.data.DockConfig(dock)
            )
        )
    }
}
