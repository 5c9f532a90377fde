package com.zalmero.launcher.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.zalmero.launcher.data.GridWidget

// Empty composable slot contents shared by the widget grid.
object `ComposableSingletons$WidgetGridKt` {

    /**
     * Ignores the widget and both Dp arguments and emits no UI. Because it is a val on an object,
     * every read returns the same lambda instance, so a caller passing it sees an equal argument
     * on each recomposition.
     */
    @Suppress("ktlint")
    internal val `lambda-1`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    /**
     * The lambdas below have the same empty body as lambda-1, but each is a separate instance, so
     * comparing two of them by reference gives false.
     */
    @Suppress("ktlint")
    internal val `lambda-2`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-3`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-4`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-5`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-6`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-7`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-8`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-9`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-10`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-11`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }

    @Suppress("ktlint")
    internal val `lambda-12`: @Composable (GridWidget, Dp, Dp) -> Unit = { _: GridWidget, _: Dp, _: Dp ->
    }
}
