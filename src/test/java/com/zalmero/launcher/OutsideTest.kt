/*
 * Tests code that runs without the home screen activity. This covers the score app widget built
 * through AppWidgetManager, the package categorizer, and the layout store's one-time migration
 * from saved shortcuts. Each test builds its objects directly on the test application context
 * instead of launching LauncherActivity.
 */
package com.zalmero.launcher

import android.appwidget.AppWidgetManager
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.AppCategorizer
import com.zalmero.launcher.data.AppCategory
import com.zalmero.launcher.data.LauncherSettingsManager
import com.zalmero.launcher.data.ShortcutInfo
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.data.WidgetLayoutManager
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetType
import com.zalmero.launcher.ui.components.AppItem
import com.zalmero.launcher.ui.theme.purpleLauncherColors
import com.zalmero.launcher.ui.theme.winterLauncherColors
import com.zalmero.launcher.widget.ScoreWidgetProvider
import com.zalmero.stub.ZalmeRoStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class OutsideTest {
    private val context = TestApps.context

    @Test
    fun scoreWidgetTakesZalmeRoThemeAndOpensZalmeRo() {
        val zalmeRo = ZalmeRoStub.install(context)
        zalmeRo.theme = "purple"
        // The widget is created after the theme is set, so its first view already uses the purple
        // colours.
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(ScoreWidgetProvider::class.java, R.layout.widget_score)
        var view = widgets.getViewFor(id)
        assertEquals(purpleLauncherColors.highlight.toArgb(), view.findViewById<TextView>(R.id.widget_title)!!.currentTextColor)
        assertEquals(purpleLauncherColors.backgroundDark.toArgb(), (view.background as ColorDrawable).color)

        zalmeRo.theme = "winter"
        // The main looper is idled after refreshWidgets and the view is fetched again, so the
        // checks read the winter update rather than the old view.
        ScoreWidgetProvider.refreshWidgets(context)
        ShadowLooper.idleMainLooper()
        view = widgets.getViewFor(id)
        assertEquals(winterLauncherColors.textPrimary.toArgb(), view.findViewById<TextView>(R.id.score_timed)!!.currentTextColor)
        assertEquals(winterLauncherColors.highlight.toArgb(), view.findViewById<TextView>(R.id.widget_title)!!.currentTextColor)

        view.performClick()
        // Clicking the widget root must start an activity in the com.zalmero package, read from
        // the next started intent.
        assertEquals("com.zalmero", shadowOf(context as android.app.Application).nextStartedActivity.component?.packageName)
    }

    @Test
    fun categorizerSortsAndSuggestsByHour() {
        val categorizer = AppCategorizer(context)
        assertEquals(AppCategory.COMMUNICATION, categorizer.categorize("com.whatsapp"))
        assertEquals(AppCategory.ENTERTAINMENT, categorizer.categorize("com.amazon.avod"))
        assertEquals(AppCategory.SHOPPING, categorizer.categorize("com.amazon.shopping"))
        // A package with no known mapping falls back to OTHER.
        assertEquals(AppCategory.OTHER, categorizer.categorize("org.example.unknown"))

        fun app(pkg: String) = AppItem(pkg, pkg, "$pkg.Main", ColorDrawable())
        val apps = listOf(app("com.netflix.mediaclient"), app("com.whatsapp"), app("com.spotify.music"), app("org.example.unknown"))
        // Keys come in category order, not input order: the first app given is the entertainment
        // one, yet communication comes first.
        assertEquals(
            listOf(AppCategory.COMMUNICATION, AppCategory.ENTERTAINMENT, AppCategory.MEDIA, AppCategory.OTHER),
            categorizer.groupByCategory(apps).keys.toList()
        )
        assertEquals(listOf("com.whatsapp"), categorizer.getAppsInCategory(apps, AppCategory.COMMUNICATION).map { it.packageName })
        // The second argument changes the suggestions. 20 gives the entertainment and media apps,
        // 9 the communication app, and 3 with limit 1 only the media app.
        assertEquals(listOf("com.netflix.mediaclient", "com.spotify.music"), categorizer.getSuggestedApps(apps, 20).map { it.packageName })
        assertEquals(listOf("com.whatsapp"), categorizer.getSuggestedApps(apps, 9).map { it.packageName })
        assertEquals(listOf("com.spotify.music"), categorizer.getSuggestedApps(apps, 3, limit = 1).map { it.packageName })
    }

    @Test
    fun migrationRunsOnceAndClearAllBringsBackStarterPages() {
        val settings = LauncherSettingsManager(context)
        val layouts = WidgetLayoutManager(context)
        settings.homeShortcuts = listOf(ShortcutInfo("com.a", "com.a.Main"), ShortcutInfo("com.b", "com.b.Main"))
        // The first call migrates and returns true, and the second returns false. The single()
        // call below then fails if the repeat added a page.
        assertTrue(layouts.migrateFromShortcuts(settings, 5, 6))
        assertFalse(layouts.migrateFromShortcuts(settings, 5, 6))

        val page = layouts.loadWidgetGridState(5, 6).pages.single()
        assertEquals(listOf(WidgetType.CLOCK, WidgetType.APP_SHORTCUTS), page.widgets.map { it.type })
        assertEquals(WidgetPosition(1, 0, 2, 2), page.widgets[0].position)
        assertEquals(WidgetPosition(1, 2, 2, 2), page.widgets[1].position)
        // The saved shortcuts move unchanged into the shortcuts widget's config.
        assertEquals(settings.homeShortcuts, (page.widgets[1].config as WidgetConfig.AppShortcutsConfig).shortcuts)

        layouts.clearAll()
        val starter = layouts.loadWidgetGridState(4, 6).pages
        // After clearAll the grid loads two starter pages: a clock page and a music playlist page.
        assertEquals(listOf(listOf(WidgetType.CLOCK), listOf(WidgetType.GAME_MUSIC_PLAYLIST)), starter.map { p -> p.widgets.map { it.type } })
        // clearAll also resets the migration record, so migrating runs again and returns true.
        assertTrue(layouts.migrateFromShortcuts(settings, 4, 6))
    }
}
