/*
 * Renders the launcher's home page: a labelled grid of shortcut icons with notification badges, a
 * hint when there are no shortcuts, and an optional draggable clock on top. HomeScreen reads the
 * theme colors and a size-class config, then hands each shortcut to HomeScreenItem. HomeScreenItem
 * resolves the icon bitmap through a cache shared by the whole grid, and ShortcutItem draws the
 * icon, badge and label and forwards clicks. HomeScreen owns the cache and replaces it whenever
 * the colors or a tint setting change. FittingCells picks the column count, using the same minimum
 * width that ShortcutItem gives each cell.
 */
package com.zalmero.launcher.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.zalmero.launcher.ui.theme.LauncherAppColors
import com.zalmero.launcher.util.IconTinter
import com.zalmero.launcher.util.ResponsiveConfig
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.util.rememberScreenSizeClass

/**
 * Home screen content - curated shortcut grid with notification badges.
 *
 * The number of shortcuts shown and the most grid columns follow the
 * current screen size class; a row holds as many shortcuts as fit.
 */
@Composable
fun HomeScreen(
    shortcuts: List<AppItem>,
    onShortcutClick: (AppItem) -> Unit,
    onShortcutLongClick: (AppItem) -> Unit,
    modifier: Modifier = Modifier,
    isIconTintingEnabled: Boolean = false,
    iconTintMode: IconTintMode = IconTintMode.UI_THEME,
    iconTintIntensity: Float = 0.65f,
    iconTintContrast: Float = 1.00f,
    iconTintSaturation: Float = 0.35f,
    notificationCounts: Map<String, Int> = emptyMap(),
    horizontalSpacing: Dp = 12.dp,
    verticalSpacing: Dp = 12.dp,
    showDraggableClock: Boolean = false,
    clockPositionX: Float = 0.5f,
    clockPositionY: Float = 0.3f,
    clockShowSeconds: Boolean = true,
    onClockPositionChange: (Float, Float) -> Unit = { _, _ -> }
) {
    val colors = LocalLauncherColors.current
    val screenSizeClass = rememberScreenSizeClass()
    // The config is rebuilt only when the size class changes; its iconSize, homeGridColumns and
    // homeShortcutCount drive the grid below and each item.
    val responsiveConfig = remember(screenSizeClass) { getResponsiveConfig(screenSizeClass) }

    // Tinted icons are cached until the colors or any tint setting changes
    val tintedIconCache = remember(
        colors,
        isIconTintingEnabled,
        iconTintMode,
        iconTintIntensity,
        iconTintContrast,
        iconTintSaturation
    ) { mutableMapOf<String, Bitmap>() }

    // The Box stacks its children, so the clock, drawn after the Column, lies above the shortcuts.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Section label
            Text(
                text = "HOME",
                color = colors.highlight,
                fontSize = 14.sp,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            // With no shortcuts, the weighted Box takes the Column's remaining height, so the two
            // hint lines sit centred in the free space under the label.
            if (shortcuts.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "No shortcuts yet",
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        )
                        Text(
                            text = "Long-press apps to add",
                            color = colors.textSecondary,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
            } else {
                // The 20dp added to the icon size equals the 10dp padding ShortcutItem puts on
                // each side, so a column is counted only when a whole shortcut fits in it.
                LazyVerticalGrid(
                    // As many shortcuts to a row as fit at their icon size, at most the home grid's columns
                    columns = FittingCells(responsiveConfig.iconSize + 20.dp, responsiveConfig.homeGridColumns),
                    contentPadding = PaddingValues(0.dp),
                    verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                    horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // take keeps the first homeShortcutCount shortcuts in list order and drops the
                    // rest; a shorter list is shown whole. The key pairs package and activity, so
                    // two launcher activities of one package get separate grid items and cache
                    // entries.
                    items(
                        items = shortcuts.take(responsiveConfig.homeShortcutCount),
                        key = { shortcutKey(it) }
                    ) { app ->
                        HomeScreenItem(
                            app = app,
                            colors = colors,
                            isIconTintingEnabled = isIconTintingEnabled,
                            iconTintMode = iconTintMode,
                            iconTintIntensity = iconTintIntensity,
                            iconTintContrast = iconTintContrast,
                            iconTintSaturation = iconTintSaturation,
                            notificationCounts = notificationCounts,
                            responsiveConfig = responsiveConfig,
                            tintedIconCache = tintedIconCache,
                            onShortcutClick = onShortcutClick,
                            onShortcutLongClick = onShortcutLongClick
                        )
                    }
                }
            }
        }

        // The clock gets the position values unchanged, and any drag result goes straight back
        // through onClockPositionChange; this screen stores no position itself.
        if (showDraggableClock) {
            DraggableClock(
                positionX = clockPositionX,
                positionY = clockPositionY,
                showSeconds = clockShowSeconds,
                onPositionChange = onClockPositionChange,
                modifier = Modifier.fillMaxSize(),
                clockSize = 100.dp
            )
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────

/** As many cells of at least [minSize] as fit, at least one and at most [maxCount]. */
private data class FittingCells(private val minSize: Dp, private val maxCount: Int) : GridCells {
    /**
     * availableSize and spacing are pixels, which is why minSize is converted with roundToPx from
     * the Density receiver.
     */
    override fun Density.calculateCrossAxisCellSizes(availableSize: Int, spacing: Int): List<Int> {
        // n cells need n × min + (n − 1) × spacing pixels, so adding one spacing to both sides
        // gives n = (available + spacing) / (min + spacing). Example: 1000px wide, 30px spacing
        // and a 152px minimum give 1030 / 182 = 5 by integer division; with maxCount 4 the grid
        // gets 4 columns, and a width too small for one cell still gets 1.
        val count = ((availableSize + spacing) / (minSize.roundToPx() + spacing)).coerceIn(1, maxCount)
        // Once the count is known, splitting the width and spacing into cell sizes is left to
        // GridCells.Fixed, so cells share any extra width rather than staying at minSize.
        return with(GridCells.Fixed(count)) { calculateCrossAxisCellSizes(availableSize, spacing) }
    }
}

/** Grid key of a shortcut: one package can have several launcher activities. */
fun shortcutKey(app: AppItem): String = "${app.packageName}/${app.activityName}"

/** One shortcut: its icon, tinted once per cache when tinting is on, and its badge. */
@Composable
private fun HomeScreenItem(
    app: AppItem,
    colors: LauncherAppColors,
    isIconTintingEnabled: Boolean,
    iconTintMode: IconTintMode,
    iconTintIntensity: Float,
    iconTintContrast: Float,
    iconTintSaturation: Float,
    notificationCounts: Map<String, Int>,
    responsiveConfig: ResponsiveConfig,
    tintedIconCache: MutableMap<String, Bitmap>,
    onShortcutClick: (AppItem) -> Unit,
    onShortcutLongClick: (AppItem) -> Unit
) {
    // getOrPut computes the bitmap only for a key not yet in the map, so each shortcut is tinted
    // or converted once per cache. A new tint takes effect because HomeScreen hands in a fresh,
    // empty map after a color or setting change.
    val bitmap = tintedIconCache.getOrPut(shortcutKey(app)) {
        // The tint settings pass through unchanged; isEnabled is fixed to true because this branch
        // runs only when tinting is on.
        if (isIconTintingEnabled) {
            IconTinter.tintIcon(
                originalIcon = app.icon,
                colors = colors,
                isEnabled = true,
                mode = iconTintMode,
                intensity = iconTintIntensity,
                contrast = iconTintContrast,
                saturation = iconTintSaturation
            )
        } else {
            // Untinted icons are cached too, so the drawable-to-bitmap conversion also happens
            // once per key.
            app.icon.toBitmap()
        }
    }
    // Counts are looked up by package name alone, so every shortcut of one package shows the same
    // badge; a package missing from the map counts as 0 and shows none.
    ShortcutItem(
        app = app,
        iconBitmap = bitmap.asImageBitmap(),
        iconSize = responsiveConfig.iconSize,
        notificationCount = notificationCounts[app.packageName] ?: 0,
        onClick = { onShortcutClick(app) },
        onLongClick = { onShortcutLongClick(app) }
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ShortcutItem(
    app: AppItem,
    iconBitmap: ImageBitmap,
    iconSize: Dp = 56.dp,
    notificationCount: Int,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    val shape = RoundedCornerShape(12.dp)
    // The badge scales with the icon: a 56dp icon gives a 20.16dp circle.
    val badgeSize = iconSize * 0.36f

    // The clip comes before combinedClickable so the press ripple stays inside the rounded shape.
    // The padding comes after it, so the 10dp margin still counts as part of the touch target.
    // A cell narrower than the icon and its padding leaves the shortcut at its size, centred.
    Column(
        modifier = Modifier
            .requiredWidthIn(min = iconSize + 20.dp)
            .clip(shape)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(iconSize).shadow(6.dp, shape),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                bitmap = iconBitmap,
                contentDescription = app.label,
                modifier = Modifier.fillMaxSize()
            )
            // Only a positive count draws the badge; the offset moves it 4dp right and 4dp up from
            // the icon's top-right corner.
            if (notificationCount > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 4.dp, y = (-4).dp)
                        .size(badgeSize)
                        .background(colors.accent, CircleShape)
                        .border(1.5.dp, colors.backgroundDark, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Counts above 99 read "99+" so the text fits the small circle: 100 or 150
                    // both show "99+", while 99 shows "99".
                    Text(
                        text = if (notificationCount > 99) "99+" else notificationCount.toString(),
                        color = colors.textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Labels wrap to at most two lines and end in an ellipsis beyond that, which keeps every
        // cell's height bounded.
        Text(
            text = app.label,
            color = colors.textPrimary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}
