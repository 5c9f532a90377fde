/*
 * Holds one empty composable slot for each kind of widget, all of the same (GridWidget, Dp, Dp)
 * type, so any of them fits where a widget's content is expected. None reads its arguments or
 * draws anything. Being internal, they are visible only within this module.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.zalmero.launcher.data.GridWidget

// Empty composable slot contents shared by the widget grid.
object WidgetGridDefaults {

    /**
     * Ignores the widget and both Dp arguments and emits no UI. Because it is a val on an object,
     * every read returns the same lambda instance, so a caller passing it sees an equal argument
     * on each recomposition.
     */
    internal val clockWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    /**
     * The lambdas below have the same empty body as clockWidgetContent, but each is a separate
     * instance, so comparing two of them by reference gives false.
     */
    internal val screenTimeWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    /**
     * Like every entry here, its parameters are unnamed and ignored, so any GridWidget and Dp
     * values may be passed, including those for another kind of widget.
     */
    internal val shortcutsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val weatherWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val quickActionsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val calendarWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val contactsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val atAGlanceWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val musicControlWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val musicButtonsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    internal val gameMusicPlaylistWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    /**
     * Last of the twelve slots. Each is created once, when the object is first accessed, and then
     * shared by all callers.
     */
    internal val miniGamesWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }
}
