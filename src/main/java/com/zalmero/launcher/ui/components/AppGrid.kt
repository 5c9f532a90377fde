/*
 * Shows launcher apps in a lazily composed vertical grid, each cell with an icon, a label and an
 * optional notification badge. AppGrid takes the column count from its columns argument or from
 * the responsive config for the current screen size class. For each app it builds the icon bitmap
 * (tinted through IconTinter or converted unchanged) and looks up the notification count by
 * package name. AppGridItem then sets up click or long-click handling and draws either
 * AnimatedZalmeRoIcon or the styled bitmap, with the badge and label.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.IconTinter
import com.zalmero.launcher.util.getResponsiveConfig
import com.zalmero.launcher.util.rememberScreenSizeClass

/**
 * App grid display component with notification badges.
 *
 * Features:
 * - Responsive layout sizing
 * - Notification count badges
 * - Optional icon tinting
 */
@Composable
fun AppGrid(
    apps: List<AppItem>,
    onAppClick: (AppItem) -> Unit,
    modifier: Modifier = Modifier,
    notificationCounts: Map<String, Int> = emptyMap(),
    onAppLongClick: ((AppItem) -> Unit)? = null,
    columns: Int? = null,
    iconTintMode: IconTintMode = IconTintMode.NONE,
    iconTintIntensity: Float = 0.65f,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false
) {
    // Keyed on the size class, so the config is rebuilt only when the screen size class changes,
    // not on every recomposition.
    val screenSizeClass = rememberScreenSizeClass()
    val responsiveConfig = remember(screenSizeClass) {
        getResponsiveConfig(screenSizeClass)
    }
    val colors = LocalLauncherColors.current
    
    // A non-null columns value overrides the responsive count, so columns = 4 gives four columns
    // on any screen. Each cell's width comes from the grid width minus 12dp of padding on each
    // side and 8dp between columns.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns ?: responsiveConfig.gridColumns),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The key joins package and activity so that two launchable activities from one package
        // stay separate items. The lazy grid rejects duplicate keys.
        items(
            items = apps,
            key = { it.packageName + "/" + it.activityName } // Fully unique key
        ) { app ->
            // Pre-compute tinted icon bitmap
            val iconBitmap = remember(app.icon, iconTintMode, iconTintIntensity, colors) {
                // This runs inside remember, keyed on icon, mode, intensity and colors, so the
                // bitmap is built only when one of these changes. isEnabled is always passed as
                // true here.
                if (iconTintMode != IconTintMode.NONE) {
                    IconTinter.tintIcon(
                        originalIcon = app.icon,
                        colors = colors,
                        isEnabled = true,
                        mode = iconTintMode,
                        intensity = iconTintIntensity
                    ).asImageBitmap()
                } else {
                    // Without tinting, the drawable is rendered to a bitmap at its intrinsic size.
                    app.icon.toBitmap().asImageBitmap()
                }
            }
            
            // Get notification count for this app
            val count = notificationCounts[app.packageName] ?: 0
            
            // onLongClick stays null when the caller gave no handler, which makes AppGridItem fall
            // back to a plain clickable.
            AppGridItem(
                app = app,
                iconBitmap = iconBitmap,
                iconSize = responsiveConfig.iconSize,
                notificationCount = count,
                onClick = { onAppClick(app) },
                onLongClick = onAppLongClick?.let { { it(app) } },
                iconShapeMode = iconShapeMode,
                iconGlowEnabled = iconGlowEnabled
            )
        }
    }
}

/**
 * Single app item in the grid
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AppGridItem(
    app: AppItem,
    iconBitmap: ImageBitmap,
    iconSize: Dp = 48.dp,
    notificationCount: Int = 0,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false
) {
    val colors = LocalLauncherColors.current
    // The badge scales with the icon, so a 48dp icon gets an 18dp badge.
    val badgeSize = iconSize * 0.375f // Proportional badge size
    val isZalmeRo = isZalmeRoApp(app.packageName)
    
    // combinedClickable is used only when a long-press handler exists, so items without one
    // respond to taps only.
    val clickModifier = if (onLongClick != null) {
        Modifier.combinedClickable(
            onClick = onClick,
            onLongClick = onLongClick
        )
    } else {
        Modifier.clickable(onClick = onClick)
    }
    
    // Padding comes after the click modifier, so the padded area is part of the touch target.
    Column(
        modifier = clickModifier.padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(iconSize)
        ) {
            // ZalmeRo app gets an animated icon
            if (isZalmeRo) {
                // For packages where isZalmeRoApp is true, this replaces StyledIconBackground, so
                // iconBitmap, shape mode and glow are ignored for them. The badge below is still
                // drawn.
                AnimatedZalmeRoIcon(
                    size = iconSize,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Regular app icon with optional shape/glow styling
                StyledIconBackground(
                    shapeMode = iconShapeMode,
                    glowEnabled = iconGlowEnabled,
                    size = iconSize
                ) {
                    // The image fills the iconSize box, which is also the area
                    // StyledIconBackground is sized to.
                    Image(
                        bitmap = iconBitmap,
                        contentDescription = app.label,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            
            // Notification badge
            if (notificationCount > 0) {
                // The badge is drawn only for positive counts, after the icon so it sits on top.
                // It is aligned to the top-end corner and shifted 4dp right and 4dp up, so it
                // overhangs the icon box.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 4.dp, y = (-4).dp)
                        .size(badgeSize)
                        .background(colors.accent, shape = CircleShape)
                        .border(1.dp, colors.backgroundDark, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Counts above 99 are capped in the text, so 120 shows "99+" while 7 shows
                    // "7".
                    Text(
                        text = if (notificationCount > 99) "99+" else notificationCount.toString(),
                        color = colors.textPrimary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        
        // Long labels wrap to at most two lines and are then cut with an ellipsis.
        Text(
            text = app.label,
            modifier = Modifier.padding(top = 6.dp),
            color = colors.textPrimary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
