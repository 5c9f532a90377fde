/*
 * Holds one grid widget, the width and height it is drawn at, and twelve content composables, one
 * per widget type. Invoking the object inside a composition calls just the composable whose slot
 * matches the widget's type, passing it the widget and both sizes. Types without a slot draw
 * nothing. Callers that pass arguments by position must follow the constructor order, where the
 * two sizes sit between the clock and screen-time slots.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetType

/**
 * Renders a grid widget's content by picking the content composable that matches its type.
 */
class WidgetContentLambda(
    private val widget: GridWidget,
    private val clockWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val widgetWidth: Dp,
    private val widgetHeight: Dp,
    private val screenTimeWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val shortcutsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val weatherWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val quickActionsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val calendarWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val contactsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val atAGlanceWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val musicControlWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val musicButtonsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val gameMusicPlaylistWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    private val miniGamesWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit
) {
    /**
     * As an operator, an instance is called like a composable function, for example content(). The
     * widget type is read each time it runs. Since every field is a val, a different widget or
     * size needs a new instance.
     */
    @Composable
    operator fun invoke() {
        // Pass the widget and its size to the content composable for its type
        when (widget.type) {
            WidgetType.CLOCK -> {
                clockWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.SCREEN_TIME -> {
                screenTimeWidgetContent(widget, widgetWidth, widgetHeight)
            }
            // App shortcuts use the slot named shortcutsWidgetContent, not one named after the
            // type.
            WidgetType.APP_SHORTCUTS -> {
                shortcutsWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.WEATHER -> {
                weatherWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.QUICK_ACTIONS -> {
                quickActionsWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.CALENDAR -> {
                calendarWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.CONTACTS -> {
                contactsWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.AT_A_GLANCE -> {
                atAGlanceWidgetContent(widget, widgetWidth, widgetHeight)
            }
            // Music control and music buttons are distinct types with separate slots, so passing
            // the same composable to both would draw them alike.
            WidgetType.MUSIC_CONTROL -> {
                musicControlWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.MUSIC_BUTTONS -> {
                musicButtonsWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.GAME_MUSIC_PLAYLIST -> {
                gameMusicPlaylistWidgetContent(widget, widgetWidth, widgetHeight)
            }
            WidgetType.MINI_GAMES -> {
                miniGamesWidgetContent(widget, widgetWidth, widgetHeight)
            }
            else -> {
                // Other widget types render nothing here
            }
        }
    }
}
