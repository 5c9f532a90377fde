/*
 * Paints a home-screen score widget in the colors of the launcher's current theme. On each update
 * broadcast, onUpdate reads the theme through ThemeSync and resolves one palette. It then passes
 * that palette to updateWidget for every widget id. updateWidget builds the widget's views,
 * applies the colors and attaches a tap action that opens the app. Other code calls refreshWidgets
 * to send that same broadcast on demand, for example after a theme change.
 */
package com.zalmero.launcher.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.compose.ui.graphics.toArgb
import com.zalmero.launcher.R
import com.zalmero.launcher.ThemeSync
import com.zalmero.launcher.ui.theme.LauncherAppColors
import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.launcher.ui.theme.codeFallLauncherColors
import com.zalmero.launcher.ui.theme.defaultLauncherColors
import com.zalmero.launcher.ui.theme.invertedLauncherColors
import com.zalmero.launcher.ui.theme.launcherColorsFor
import com.zalmero.launcher.ui.theme.purpleLauncherColors
import com.zalmero.launcher.ui.theme.winterLauncherColors
import com.zalmero.launcher.ui.theme.zombieLauncherColors

class ScoreWidgetProvider : AppWidgetProvider() {
    
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val themeSync = ThemeSync(context)
        val currentTheme = themeSync.getCurrentTheme()
        // The palette is resolved once per broadcast, so every instance in one update gets the
        // same colors.
        val colors = launcherColorsFor(currentTheme)
        
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, colors)
        }
    }
    
    private fun getColorsForTheme(theme: LauncherThemeType): LauncherAppColors {
        return when (theme) {
            LauncherThemeType.INVERTED -> invertedLauncherColors
            LauncherThemeType.PURPLE -> purpleLauncherColors
            LauncherThemeType.ZOMBIE -> zombieLauncherColors
            LauncherThemeType.CODE_FALL -> codeFallLauncherColors
            LauncherThemeType.WINTER -> winterLauncherColors
            else -> defaultLauncherColors
        }
    }
    
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        colors: LauncherAppColors
    ) {
        // updateAppWidget replaces the widget's whole view, so each color and the click action
        // must be set again on every call.
        val views = RemoteViews(context.packageName, R.layout.widget_score)
        
        // RemoteViews calls the named View method from within the host process, and toArgb packs
        // the Compose Color into the int it expects.
        views.setInt(R.id.widget_root, "setBackgroundColor", colors.backgroundDark.toArgb())
        views.setTextColor(R.id.widget_title, colors.highlight.toArgb())
        views.setTextColor(R.id.score_timed, colors.textPrimary.toArgb())
        views.setTextColor(R.id.score_moves, colors.textPrimary.toArgb())
        views.setTextColor(R.id.score_endless, colors.textPrimary.toArgb())
        
        // This is null when that package isn't installed or has no launcher activity, and the
        // widget is then left without a tap action.
        val intent = context.packageManager.getLaunchIntentForPackage("com.zalmero")
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent,
            // updated in place.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        }
        
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
    
    override fun onEnabled(context: Context) {
    }
    
    override fun onDisabled(context: Context) {
    }
    
    companion object {
        fun refreshWidgets(context: Context) {
            // AppWidgetProvider only calls onUpdate when the broadcast carries the widget ids
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, ScoreWidgetProvider::class.java))
            // Naming this class as the target sends the broadcast to this provider alone.
            val intent = Intent(context, ScoreWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            // When no widgets are placed, ids is empty and no widget is redrawn.
            context.sendBroadcast(intent)
        }
    }
}
