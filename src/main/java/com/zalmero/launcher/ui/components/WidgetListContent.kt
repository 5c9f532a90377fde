package com.zalmero.launcher.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetType

private class WidgetListContent(
    private val targetPosition: WidgetPosition?,
    private val onWidgetSelected: (GridWidget) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // One entry per widget type, in the order WidgetType declares them.
        scope.items(items = WidgetType.entries) { type ->
            WidgetTypeItem(
                type = type,
                onClick = {
                    // Without a target cell the widget is placed at the top-left corner.
                    val position = targetPosition ?: WidgetPosition(0, 0)
                    onWidgetSelected(
                        GridWidget(
                            type = type,
                            position = position.copy(
                                columnSpan = type.minColumnSpan,
                                rowSpan = type.minRowSpan,
                            ),
                            config = getDefaultConfig(type),
                        )
                    )
                },
            )
        }
    }
}
