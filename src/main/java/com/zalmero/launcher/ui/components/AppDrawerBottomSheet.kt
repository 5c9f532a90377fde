/*
 * Shows the launcher's app list in a modal bottom sheet, but only while the caller-held isVisible
 * flag is true. The function owns the search text: each edit in EnhancedSearchBar updates it,
 * remember reruns filterApps whenever the query or the apps list changes, and AppGrid draws the
 * filtered result. Header buttons and long presses hand control straight back to caller callbacks,
 * while a tap on an app runs onAppClick and then onDismiss. Colours come from LocalLauncherColors,
 * and every icon styling option passes through to AppGrid unchanged.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.IconShapeMode
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/**
 * The opt-in is needed because ModalBottomSheet, SheetState and rememberModalBottomSheetState are
 * experimental Material 3 APIs; the default sheetState is created in the caller's composition
 * through rememberModalBottomSheetState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDrawerBottomSheet(
    isVisible: Boolean,
    apps: List<AppItem>,
    onAppClick: (AppItem) -> Unit,
    onAppLongClick: (AppItem) -> Unit,
    onSettingsClick: () -> Unit,
    onPlayGameClick: () -> Unit = {},
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(),
    notificationCounts: Map<String, Int> = emptyMap(),
    gridColumns: Int = 4,
    autoOpenKeyboard: Boolean = false,
    enableSearchActions: Boolean = true,
    iconTintMode: IconTintMode = IconTintMode.NONE,
    iconTintIntensity: Float = 0.65f,
    iconShapeMode: IconShapeMode = IconShapeMode.NONE,
    iconGlowEnabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Every colour in the sheet is read from this composition local, so a theme that provides
    // different LocalLauncherColors restyles the drawer on the next recomposition.
    val colors = LocalLauncherColors.current
    // The query is remembered outside the isVisible check, so it outlives the sheet: hiding and
    // reopening the drawer shows the last search text again for as long as this composable stays
    // in composition.
    var searchQuery by remember { mutableStateOf("") }
    // Keyed on both apps and searchQuery: typing "ca" and then "cam" runs filterApps once per
    // change, and a new apps list is refiltered with the current query. Otherwise the cached list
    // is reused across recompositions.
    val filteredApps = remember(apps, searchQuery) {
        filterApps(apps, searchQuery)
    }

    // When this is false nothing is drawn, but the query state and the filtered list above are
    // still kept and computed.
    if (isVisible) {
        // onDismissRequest fires on a scrim tap, a back press or a downward swipe. The sheet stays
        // composed until the caller sets isVisible to false. The drag handle replaces the default
        // with a 40 by 4 dp rounded bar in the gridBorder colour.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            containerColor = colors.backgroundDark,
            contentColor = colors.textPrimary,
            dragHandle = {
                Box(
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .width(40.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(colors.gridBorder)
                )
            }
        ) {
            // fillMaxSize makes the sheet take its full available height even when few apps match,
            // keeping the gradient and layout steady while filtering. The modifier sizes the
            // content, so the sheet's anchors still measure the whole screen and it rises from
            // the bottom edge.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                colors.backgroundMedium,
                                colors.backgroundDark
                            )
                        )
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header Row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This inner row groups the title and both buttons with 8 dp gaps. Because it
                    // is the outer row's only child, SpaceBetween leaves it at the start edge.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "APPS",
                            color = colors.highlight,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 2.sp
                        )

                        // Play game button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.highlight.copy(alpha = 0.15f))
                                .border(1.dp, colors.highlight.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                .clickable(onClick = onPlayGameClick)
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // onPlayGameClick defaults to an empty lambda, so the button still
                            // shows and takes taps but does nothing unless the caller supplies a
                            // handler. Unlike an app tap, it does not dismiss the sheet.
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play ZalmeRo",
                                modifier = Modifier.size(24.dp),
                                tint = colors.highlight
                            )
                        }

                        // Settings gear button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.accent.copy(alpha = 0.15f))
                                .border(1.dp, colors.accent.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                .clickable(onClick = onSettingsClick)
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // This button only calls onSettingsClick, so the sheet stays open
                            // unless that callback hides it. The icon uses textSecondary while its
                            // box is tinted with the accent colour.
                            Icon(
                                imageVector = Icons.Default.Settings,
                                contentDescription = "Settings",
                                modifier = Modifier.size(24.dp),
                                tint = colors.textSecondary
                            )
                        }
                    }
                }

                // The search bar is a controlled field: it displays searchQuery and reports each
                // edit through onQueryChange, which writes the state and so triggers the refilter
                // above.
                EnhancedSearchBar(
                    query = searchQuery,
                    onQueryChange = { searchQuery = it },
                    modifier = Modifier.padding(horizontal = 4.dp),
                    autoOpenKeyboard = autoOpenKeyboard,
                    enableSearchActions = enableSearchActions
                )

                // weight(1f) gives the grid all the height left after the header and search bar
                // inside the full-height column, and navigationBarsPadding keeps the bottom row
                // clear of the system navigation bar. The tap wrapper calls onAppClick before
                // onDismiss, so the caller receives the chosen app before it is asked to close the
                // sheet; long presses pass through without dismissing.
                AppGrid(
                    apps = filteredApps,
                    onAppClick = { app ->
                        onAppClick(app)
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .navigationBarsPadding(),
                    notificationCounts = notificationCounts,
                    onAppLongClick = onAppLongClick,
                    columns = gridColumns,
                    iconTintMode = iconTintMode,
                    iconTintIntensity = iconTintIntensity,
                    iconShapeMode = iconShapeMode,
                    iconGlowEnabled = iconGlowEnabled
                )
            }
        }
    }
}
