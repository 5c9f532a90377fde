package com.zalmero.launcher.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.zalmero.launcher.data.DockConfig
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import com.zalmero.launcher.util.IconTinter
import kotlinx.coroutines.delay

/**
 * DockBar - Bottom dock with the user's pinned apps + app drawer button
 * 
 * Supports a swipe-up gesture that calls onSwipeUp.
 */
@Composable
fun DockBar(
    dockConfig: DockConfig,
    apps: List<AppItem>,
    onAppClick: (AppItem) -> Unit,
    onAppLongClick: (AppItem) -> Unit,
    onAppDrawerClick: () -> Unit,
    onSwipeUp: () -> Unit = {},
    modifier: Modifier = Modifier,
    notificationCounts: Map<String, Int> = emptyMap(),
    iconTintMode: IconTintMode = IconTintMode.NONE,
    iconTintIntensity: Float = 0.65f,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false,
    effectiveMaxApps: Int = 5,
    iconSize: Dp = 48.dp,
    iconSpacing: Dp? = null,
    horizontalPadding: Dp = 12.dp,
    verticalPadding: Dp = 8.dp,
    showAppDrawerButton: Boolean = true,
    showDivider: Boolean = true
) {
    val colors = LocalLauncherColors.current
    
    // Get only the configured number of pinned apps (capped by effectiveMaxApps)
    val pinnedApps = remember(dockConfig.pinnedApps, apps, effectiveMaxApps) {
        // Pinned packages missing from apps are dropped before take(), so they don't use up dock
        // slots. The order follows dockConfig.pinnedApps, and a package listed twice shows twice.
        // take() throws if effectiveMaxApps is negative; zero gives an empty dock.
        dockConfig.pinnedApps.mapNotNull { packageName ->
            apps.find { it.packageName == packageName }
        }.take(effectiveMaxApps)
    }
    
    // Swipe-up gesture handling; the detector below outlives this composition, so it calls the
    // latest callback
    var swipeTriggered by remember { mutableStateOf(false) }
    val currentOnSwipeUp by rememberUpdatedState(onSwipeUp)
    
    // When iconSpacing is specified, use spacedBy; otherwise SpaceEvenly
    val arrangement = iconSpacing?.let { Arrangement.spacedBy(it) } 
        ?: Arrangement.SpaceEvenly
    
    // pointerInput comes before background and the paddings, so swipes are caught over the whole
    // gradient, the navigation bar inset and the padding, not only over the row.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .pointerInput(Unit) {
                // Keyed on Unit, so the detector runs for the Box's lifetime and is not restarted
                // when parameters change.
                var dragTotal = 0f
                detectVerticalDragGestures(
                    onDragStart = { swipeTriggered = false; dragTotal = 0f },
                    onDragEnd = { swipeTriggered = false },
                    onVerticalDrag = { _, dragAmount ->
                        // Swipe up is negative dragAmount; the drag is summed, so a slow drag
                        // fires too once it has moved 50 px up in all
                        dragTotal += dragAmount
                        if (dragTotal < -50 && !swipeTriggered) {
                            // The flag is set before the callback so later events in the same
                            // drag are ignored; it resets on drag start and end.
                            swipeTriggered = true
                            currentOnSwipeUp()
                        }
                    }
                )
            }
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        colors.backgroundDark.copy(alpha = 0f),
                        colors.backgroundDark.copy(alpha = 0.8f),
                        colors.backgroundDark.copy(alpha = 0.95f)
                    )
                )
            )
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = verticalPadding)
    ) {
        // verticalPadding is applied both to the outer Box and to this row. At the default 8 dp,
        // icons sit 16 dp from the Box's top edge, and 16 dp plus the navigation bar inset from
        // its bottom.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(colors.dataBar.copy(alpha = 0.9f))
                .border(
                    width = 1.dp,
                    color = colors.gridBorder.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(24.dp)
                )
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Pinned app icons
            pinnedApps.forEach { app ->
                // Icon filter mode - memoized to avoid recomputation
                val iconBitmap: ImageBitmap = remember(app.icon, iconTintMode, iconTintIntensity, colors) {
                    // Memoized on icon, tint mode, intensity and the theme colors, so a theme
                    // change re-tints every icon but ordinary recompositions reuse the bitmap.
                    val tintWithIconColors = iconTintMode != IconTintMode.NONE
                    
                    if (tintWithIconColors) {
                        IconTinter.tintIcon(
                            originalIcon = app.icon,
                            colors = colors,
                            isEnabled = true,
                            mode = iconTintMode,
                            intensity = iconTintIntensity
                        ).asImageBitmap()
                    } else {
                        // Without a tint the drawable is rasterized at its intrinsic size.
                        app.icon.toBitmap().asImageBitmap()
                    }
                }
                
                // Get notification count for this app
                val notificationCount = notificationCounts[app.packageName] ?: 0
                
                // Apps with no entry in notificationCounts get 0, which hides the badge.
                DockAppIcon(
                    app = app,
                    iconBitmap = iconBitmap,
                    notificationCount = notificationCount,
                    onClick = { onAppClick(app) },
                    onLongClick = { onAppLongClick(app) },
                    iconShapeMode = iconShapeMode,
                    iconGlowEnabled = iconGlowEnabled,
                    iconSize = iconSize
                )
            }
            
            // Add separator between pinned apps and app drawer button
            if (pinnedApps.isNotEmpty() && showDivider && showAppDrawerButton) {
                // The divider appears only with at least one pinned app and a visible drawer
                // button, so it never stands alone. It is 8 + 1 + 8 = 17 dp wide, plus the row
                // arrangement's spacing. Its height is iconSize × 0.67: 48 dp gives about 32 dp.
                Spacer(modifier = Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .size(height = iconSize * 0.67f, width = 1.dp)
                        .background(colors.gridBorder.copy(alpha = 0.5f))
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            
            // App drawer button
            if (showAppDrawerButton) {
                AppDrawerButton(
                    onClick = onAppDrawerClick,
                    iconSize = iconSize
                )
            }
        }
    }
}

/**
 * CompactDockBar - Same dock as DockBar, taking the same parameters
 */
@Composable
fun CompactDockBar(
    dockConfig: DockConfig,
    apps: List<AppItem>,
    onAppClick: (AppItem) -> Unit,
    onAppLongClick: (AppItem) -> Unit,
    onAppDrawerClick: () -> Unit,
    onSwipeUp: () -> Unit = {},
    modifier: Modifier = Modifier,
    notificationCounts: Map<String, Int> = emptyMap(),
    iconTintMode: IconTintMode = IconTintMode.NONE,
    iconTintIntensity: Float = 0.65f,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false,
    effectiveMaxApps: Int = 5,
    iconSize: Dp = 48.dp,
    iconSpacing: Dp? = null,
    horizontalPadding: Dp = 12.dp,
    verticalPadding: Dp = 8.dp,
    showAppDrawerButton: Boolean = true,
    showDivider: Boolean = true
) {
    // For compact mode, just use the same DockBar but with spacedBy if specified
    DockBar(
        dockConfig = dockConfig,
        apps = apps,
        onAppClick = onAppClick,
        onAppLongClick = onAppLongClick,
        onAppDrawerClick = onAppDrawerClick,
        onSwipeUp = onSwipeUp,
        modifier = modifier,
        notificationCounts = notificationCounts,
        iconTintMode = iconTintMode,
        iconTintIntensity = iconTintIntensity,
        iconShapeMode = iconShapeMode,
        iconGlowEnabled = iconGlowEnabled,
        effectiveMaxApps = effectiveMaxApps,
        iconSize = iconSize,
        iconSpacing = iconSpacing,
        horizontalPadding = horizontalPadding,
        verticalPadding = verticalPadding,
        showAppDrawerButton = showAppDrawerButton,
        showDivider = showDivider
    )
}

/**
 * Individual dock app icon
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DockAppIcon(
    app: AppItem,
    iconBitmap: ImageBitmap,
    notificationCount: Int,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false,
    iconSize: Dp = 48.dp
) {
    val colors = LocalLauncherColors.current
    var isPressed by remember { mutableStateOf(false) }
    
    // Check if this is a ZalmeRo app with animated icons
    val isZalmeRo = isZalmeRoApp(app.packageName)
    
    // Detect if current theme should force glow (Purple, Zombie, Code Fall, Inverted, Winter, Code Red)
    val isSpecialTheme = colors.isPurpleTheme || colors.isZombieTheme || 
                         colors.isCodeFallTheme || colors.isInvertedTheme ||
                         colors.isWinterTheme || colors.isCodeRedTheme
    
    // Determine if glow should be shown: 
    // - iconGlowEnabled (user setting) OR
    // - isSpecialTheme (and NOT a ZalmeRo app which has its own glow)
    val shouldShowGlow = iconGlowEnabled || (isSpecialTheme && !isZalmeRo)
    
    // Animation
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.9f else 1.0f,
        animationSpec = androidx.compose.animation.core.spring(),
        label = "dockIconScale"
    )
    // Springs back once the press has shown
    LaunchedEffect(isPressed) { if (isPressed) { delay(150); isPressed = false } }
    
    // The 6 dp padding on each side makes every icon take iconSize + 12 dp of row width, 60 dp at
    // the default size. The padding sits outside the scale.
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .then(Modifier.scale(scale))
    ) {
        Box(
            modifier = Modifier
                .size(iconSize)
                .combinedClickable(
                    onClick = { 
                        isPressed = true
                        onClick() 
                    },
                    onLongClick = { 
                        isPressed = false
                        onLongClick() 
                    }
                )
        ) {
            // ZalmeRo apps ignore iconBitmap, iconShapeMode and the glow flag; only other
            // apps use StyledIconBackground.
            if (isZalmeRo) {
                // Use animated weather icon for ZalmeRo apps
                AnimatedZalmeRoIcon(
                    size = iconSize,
                    modifier = Modifier.size(iconSize)
                )
            } else {
                // Use styled background for standard app icons using the centralized helper
                StyledIconBackground(
                    shapeMode = iconShapeMode,
                    glowEnabled = shouldShowGlow,
                    size = iconSize
                ) {
                    Image(
                        bitmap = iconBitmap,
                        contentDescription = app.label,
                        modifier = Modifier.size(iconSize)
                    )
                }
            }
        }

        // Notification badge
        if (notificationCount > 0) {
            // TopEnd refers to the area inside the 6 dp padding, so the 18 dp badge is anchored at
            // the icon's corner and pushed 4 dp up and right into the padding.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
                    .size(18.dp)
                    .background(colors.accent, CircleShape)
                    .border(1.5.dp, colors.backgroundDark, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Counts above 9 show as "9+" to fit the 18 dp circle. Zero and negative counts
                // never reach here.
                Text(
                    text = if (notificationCount > 9) "9+" else notificationCount.toString(),
                    color = colors.textPrimary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * App drawer button to open the full app list
 * Uses an animated weather icon that cycles through the themed weather icons
 */
@Composable
private fun AppDrawerButton(
    onClick: () -> Unit,
    iconSize: Dp = 48.dp
) {
    var isPressed by remember { mutableStateOf(false) }
    
    // Animation
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.9f else 1.0f,
        animationSpec = androidx.compose.animation.core.spring(),
        label = "drawerButtonScale"
    )
    // Springs back once the press has shown
    LaunchedEffect(isPressed) { if (isPressed) { delay(150); isPressed = false } }
    
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .then(Modifier.scale(scale))
            .clickable {
                isPressed = true
                onClick()
            }
            .semantics { contentDescription = "App drawer" },
    ) {
        // Animated weather icon that cycles through themed icons
        AnimatedStyledWeatherIcon(
            size = iconSize,
            modifier = Modifier
        )
    }
}

/**
 * Animated weather icon for app drawer button with style support
 * Uses theme-specific icons from getThemedWeatherIcons
 */
@Composable
private fun AnimatedStyledWeatherIcon(
    size: Dp,
    modifier: Modifier = Modifier,
    cycleDuration: Long = 2000L,
    fadeDuration: Int = 800
) {
    // getThemedWeatherIcons() must return at least one icon. Index 0 is read right away, and the
    // cycle takes the index modulo the list size.
    val colors = LocalLauncherColors.current
    
    // Get themed weather icons from centralized function
    val themedIcons = getThemedWeatherIcons()
    
    // Current index state - starts at index 0
    var currentIndex by remember { mutableIntStateOf(0) }
    
    // Cycle through icons - same pattern as ZalmeRo for smooth looping
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the loop is not restarted by recomposition or a theme change. It keeps
        // the themedIcons list from the first composition, and that list's size bounds the index.
        delay(cycleDuration) // Initial wait before first transition
        while (true) {
            // With 4 icons the index runs 0, 1, 2, 3, 0 and so on, moving every cycleDuration
            // (2000 ms), first after 2 s. The 800 ms fade ends well before the next change.
            currentIndex = (currentIndex + 1) % themedIcons.size
            delay(cycleDuration)
        }
    }
    
    // Get current icon config
    val currentIcon = themedIcons[currentIndex]
    
    // Detect if current theme should force glow
    val isSpecialTheme = colors.isPurpleTheme || colors.isZombieTheme || 
                         colors.isCodeFallTheme || colors.isInvertedTheme ||
                         colors.isWinterTheme || colors.isCodeRedTheme
    
    // The background modifier is chosen per composition, so switching themes swaps glow and
    // rounded square without restarting the cycle.
    Box(
        modifier = modifier
            .size(size)
            .then(
                // Apply style-specific background - with glow for special themes
                if (isSpecialTheme) {
                    // Multi-layer glow effect sized from the drawn area
                    Modifier.drawBehind {
                        // this.size is the DrawScope's pixel size; the size parameter (a Dp) is
                        // shadowed here, which is why "this." is used.
                        val center = Offset(this.size.width / 2f, this.size.height / 2f)
                        
                        // Multi-layer glow (Outer -> Inner)
                        // Outer Glow
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.3f),
                            radius = this.size.minDimension * 0.9f,
                            center = center
                        )
                        // Mid Glow
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.5f),
                            radius = this.size.minDimension * 0.75f,
                            center = center
                        )
                        // Inner Glow
                        drawCircle(
                            color = currentIcon.color.copy(alpha = 0.8f),
                            radius = this.size.minDimension * 0.6f,
                            center = center
                        )
                        // Core (Solid color)
                        drawCircle(
                            color = currentIcon.color,
                            radius = this.size.minDimension * 0.5f,
                            center = center
                        )
                    }
                } else {
                    // Rounded square background
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(colors.gridCell, colors.backgroundDark)
                            )
                        )
                        .border(1.dp, colors.gridBorder, RoundedCornerShape(8.dp))
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Centered animated icon
        AnimatedContent(
            targetState = currentIndex,
            transitionSpec = {
                fadeIn(tween(fadeDuration)) togetherWith fadeOut(tween(fadeDuration))
            },
            label = "DrawerWeatherIconAnimation"
        ) { targetIndex ->
            val icon = themedIcons[targetIndex]
            
            // The icon is a text glyph. Its size is the box's dp value read as sp, 48 dp → 31.2
            // sp, so it grows with the user's font scale while the box does not.
            Text(
                text = icon.icon,
                // Special themes draw the emoji through an offscreen layer
                modifier = if (isSpecialTheme) {
                    Modifier
                        // CompositingStrategy.Offscreen forces this layer to be rendered
                        // to an offscreen buffer
                        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                        .drawWithContent { drawContent() }
                } else {
                    Modifier
                },
                fontSize = (size.value * 0.65f).sp  // Slightly smaller within the box
            )
        }
    }
}
