/*
 * Renders a launcher grid widget that offers four mini games and starts an external activity when
 * one of them is tapped. MiniGamesWidget reads the widget's grid span to pick one of three
 * layouts. Each layout draws the same MINI_GAMES list through GameIconButton, GameButtonWithLabel
 * or GameCard, all styled from LocalLauncherColors. Every tap goes back up through an onGameClick
 * lambda to launchMiniGame, which builds an explicit intent carrying the game id. The compact and
 * full layouts place games by list position, so the order of MINI_GAMES decides which game lands
 * in which cell.
 */
package com.zalmero.launcher.ui.components.widgets

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/**
 * Mini games data class
 */
data class MiniGame(
    val id: String,
    val name: String,
    val emoji: String,
    val description: String
)

/**
 * Available mini games
 */
val MINI_GAMES = listOf(
    MiniGame("snake", "Snake Radar", "🐍", "Storm Chaser"),
    MiniGame("pong", "Wind Pong", "🏓", "Tornado Alley"),
    MiniGame("breakout", "Weather Breaker", "🧱", "Cloud Nine"),
    MiniGame("virus", "Weather Virus", "🦠", "Contamination")
)

/**
 * MiniGamesWidget - Space-responsive mini games launcher
 * Features:
 * - Compact: Icon grid for quick game launch
 * - Medium: Icons with labels
 * - Full: Detailed cards with descriptions
 */
@Composable
fun MiniGamesWidget(widget: GridWidget, width: Dp, height: Dp, modifier: Modifier = Modifier) {
    val colors = LocalLauncherColors.current
    val context = LocalContext.current
    /**
     * Falls back to a default MiniGamesConfig when the widget holds a config of another type or
     * none. Only showLabels is read from it, and only the medium layout uses it.
     */
    val config = widget.config as? WidgetConfig.MiniGamesConfig ?: WidgetConfig.MiniGamesConfig()

    val columnSpan = widget.position.columnSpan
    val rowSpan = widget.position.rowSpan

    /**
     * Chooses the layout from the span alone, with the cases checked in order: 2x2 or smaller is
     * COMPACT, any span at least 3 rows tall is FULL, and everything else is MEDIUM. For example,
     * 2x2 gives COMPACT, 4x2 or 3x1 gives MEDIUM, and 2x3 or 4x4 gives FULL.
     */
    val layoutType = when {
        columnSpan <= 2 && rowSpan <= 2 -> MiniGamesLayoutType.COMPACT
        rowSpan >= 3 -> MiniGamesLayoutType.FULL
        else -> MiniGamesLayoutType.MEDIUM
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Each branch passes the same click handler, so the layout only decides presentation. The
        // game id sent to launchMiniGame comes from the MiniGame that was tapped.
        when (layoutType) {
            MiniGamesLayoutType.COMPACT -> CompactMiniGamesLayout(
                games = MINI_GAMES,
                onGameClick = { launchMiniGame(context, it.id) }
            )
            MiniGamesLayoutType.MEDIUM -> MediumMiniGamesLayout(
                games = MINI_GAMES,
                showLabels = config.showLabels,
                onGameClick = { launchMiniGame(context, it.id) }
            )
            MiniGamesLayoutType.FULL -> FullMiniGamesLayout(
                games = MINI_GAMES,
                onGameClick = { launchMiniGame(context, it.id) }
            )
        }
    }
}

/**
 * Compact layout - 2x2 icon grid
 */
@Composable
private fun CompactMiniGamesLayout(
    games: List<MiniGame>,
    onGameClick: (MiniGame) -> Unit
) {
    // SpaceEvenly spreads the two rows vertically inside the 8dp padding, and each row spaces its
    // 48dp icons evenly across the width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        // Top row: Snake, Pong
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Cells are picked by index: the first two games form the top row, and the bottom row
            // takes the games at index 2 and 3. With the four entries of MINI_GAMES all of them
            // are shown. A fifth entry would never appear here, and a shorter list leaves the
            // bottom row short or empty.
            games.take(2).forEach { game ->
                GameIconButton(game, size = 48.dp) { onGameClick(game) }
            }
        }

        // Bottom row: Breakout, Virus
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            games.drop(2).take(2).forEach { game ->
                GameIconButton(game, size = 48.dp) { onGameClick(game) }
            }
        }
    }
}

/**
 * Medium layout - Icons with labels
 */
@Composable
private fun MediumMiniGamesLayout(
    games: List<MiniGame>,
    showLabels: Boolean,
    onGameClick: (MiniGame) -> Unit
) {
    val colors = LocalLauncherColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header
        Text(
            text = "MINI GAMES",
            color = colors.highlight,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Single row of all games with labels
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // All games share a single evenly spaced row, unlike the two-row compact and full
            // layouts, so every entry in the list is shown.
            games.forEach { game ->
                GameButtonWithLabel(
                    game = game,
                    showLabel = showLabels,
                    iconSize = 40.dp,
                    onClick = { onGameClick(game) }
                )
            }
        }
    }
}

/**
 * Full layout - Detailed cards
 */
@Composable
private fun FullMiniGamesLayout(
    games: List<MiniGame>,
    onGameClick: (MiniGame) -> Unit
) {
    val colors = LocalLauncherColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Text(
            text = "MINI GAMES",
            color = colors.highlight,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Game cards grid
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            // Top row: Snake, Pong
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The two rows each take weight 1f of the column height left after the header.
                // Within a row each card also takes weight 1f, so two cards split the width
                // equally minus the 8dp gap. As in the compact layout, only the first four games
                // are placed.
                games.take(2).forEach { game ->
                    GameCard(
                        game = game,
                        onClick = { onGameClick(game) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // This spacer sits between the two weighted rows, so its 8dp is taken out first and
            // the rows split what remains.
            Spacer(modifier = Modifier.height(8.dp))

            // Bottom row: Breakout, Virus
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                games.drop(2).take(2).forEach { game ->
                    GameCard(
                        game = game,
                        onClick = { onGameClick(game) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Compact game icon button
 * Applies themed glow effect for special themes (Purple, Zombie, CodeFall, Inverted, Winter, CodeRed)
 */
@Composable
private fun GameIconButton(
    game: MiniGame,
    size: Dp,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current

    // Check for special themes that should have glow effect
    val hasGlowEffect = colors.isPurpleTheme || colors.isZombieTheme ||
        colors.isCodeFallTheme || colors.isInvertedTheme || colors.isWinterTheme ||
        colors.isCodeRedTheme

    // Get the accent glow color for special themes
    val glowColor = when {
        // Branches are checked top to bottom, so when several theme flags are set at once CodeRed
        // wins, then CodeFall, Purple and so on. The else branch is reached only when none of the
        // six flags is set, and in that case no glow is drawn anyway.
        colors.isCodeRedTheme -> colors.highlight
        colors.isCodeFallTheme -> colors.highlight
        colors.isPurpleTheme -> colors.accent
        colors.isZombieTheme -> colors.highlight
        colors.isInvertedTheme -> colors.highlight
        colors.isWinterTheme -> colors.accent
        else -> colors.accent
    }

    Box(
        modifier = Modifier
            .size(size)
            .then(
                if (hasGlowEffect) {
                    // The glow comes before the clip in the modifier chain, so the two translucent
                    // circles are not cut to the rounded square and can spread past the button's
                    // bounds. For a 48dp button the outer circle has a radius of about 33.6dp and
                    // the inner one about 26.4dp, both larger than the 24dp half-width. The more
                    // opaque inner circle is drawn second, so it lies on top.
                    Modifier.drawBehind {
                        // Outer neon glow effect
                        val centerX = this.size.width / 2
                        val centerY = this.size.height / 2

                        drawCircle(
                            color = glowColor.copy(alpha = 0.4f),
                            radius = this.size.minDimension * 0.7f,
                            center = Offset(centerX, centerY)
                        )
                        drawCircle(
                            color = glowColor.copy(alpha = 0.6f),
                            radius = this.size.minDimension * 0.55f,
                            center = Offset(centerX, centerY)
                        )
                    }
                } else Modifier
            )
            .clip(RoundedCornerShape(12.dp))
            .background(
                brush = Brush.verticalGradient(listOf(colors.dataBar, colors.backgroundDark))
            )
            .border(1.dp, colors.gridBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The emoji is sized at half the button's dp value, so 48dp gives 24sp and the medium
        // layout's 40dp gives 20sp.
        Text(
            text = game.emoji,
            fontSize = (size.value * 0.5f).sp
        )
    }
}

/**
 * Game button with label
 */
@Composable
private fun GameButtonWithLabel(
    game: MiniGame,
    showLabel: Boolean,
    iconSize: Dp,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The click handler is attached to the icon only, so tapping the label below it does not
        // launch the game.
        GameIconButton(game, iconSize, onClick)

        if (showLabel) {
            Spacer(modifier = Modifier.height(4.dp))
            // The label keeps only the text before the first space, so "Wind Pong" shows as
            // "Wind". A name without spaces is shown whole.
            Text(
                text = game.name.split(" ").first(), // Just first word
                color = colors.textSecondary,
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Game card with description
 */
@Composable
private fun GameCard(
    game: MiniGame,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current

    // Padding comes after background and clickable, so the whole card, including its 12dp inset,
    // is tinted and tappable while the content sits inside the inset.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(
                brush = Brush.verticalGradient(listOf(colors.dataBar, colors.backgroundDark))
            )
            .border(1.dp, colors.gridBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Emoji icon
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.accent.copy(alpha = 0.2f))
                    .border(1.dp, colors.accent.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = game.emoji,
                    fontSize = 24.sp
                )
            }

            // After the fixed 48dp icon and this 12dp gap, the text column takes the rest of the
            // row width through weight 1f. Long names and descriptions are therefore confined to
            // that remaining space.
            Spacer(modifier = Modifier.width(12.dp))

            // Text content
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = game.name,
                    color = colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = game.description,
                    color = colors.textSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * Launch mini game in ZalmeRo app
 */
private fun launchMiniGame(context: Context, gameId: String) {
    try {
        // The intent names its target component explicitly and carries the game id in the
        // LAUNCH_GAME extra; tapping the pong entry, for example, sends LAUNCH_GAME = "pong".
        val intent = Intent().apply {
            setClassName("com.zalmero", "com.zalmero.MainActivity")
            putExtra("LAUNCH_GAME", gameId)
            // NEW_TASK lets the start succeed from a context that is not an activity. CLEAR_TOP
            // closes any activities above an existing instance of the target in its task, so the
            // request reaches that activity instead of stacking on top of it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Any exception thrown here, such as when no activity matches the named component, is
        // caught below and nothing further happens, so the tap has no visible effect.
        context.startActivity(intent)
    } catch (e: Exception) {
        // ZalmeRo app not installed or error launching
    }
}

/**
 * Mini Games Layout Types
 */
private enum class MiniGamesLayoutType {
    /**
     * Used for spans of at most two columns and two rows; it shows icons only, in two rows of two.
     */
    COMPACT,
    /**
     * Used for spans at most two rows tall and more than two columns wide; it shows one row of
     * icons with optional first-word labels.
     */
    MEDIUM,
    /**
     * Used for any span three or more rows tall, whatever its width; it shows cards with each
     * game's name and description.
     */
    FULL
}
