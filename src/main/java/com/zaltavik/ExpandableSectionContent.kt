/*
 * Renders the body of an expanded section as a full-width column with a thin accent bar painted
 * down its left edge and the caller's content laid out top-down and start-aligned inside fixed
 * padding. It has an AnimatedVisibilityScope receiver, so it can only be called where such a scope
 * is in hand, such as inside AnimatedVisibility content, though it uses no member of that scope.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  ExpandableSectionContent
 * ═════════════════════════════════════════════════════════════════════════════
 *
 * Left-border + indent container shown when an [ExpandableSection] is expanded.
 * Draws a thin vertical accent line at the left edge using [Modifier.drawBehind].
 */
@Composable
fun AnimatedVisibilityScope.ExpandableSectionContent(
    accentColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // drawBehind comes before padding in the chain, so the 2dp bar spans the column's full
    // unpadded height and sits inside the 16dp start inset. Its height is read from size.height at
    // draw time, so it tracks the content as it grows.
    Column(
        modifier            = Modifier
            .fillMaxWidth()
            .drawBehind {
                // Thin vertical accent line on the very left edge
                drawRect(
                    color       = accentColor.copy(alpha = 0.35f),
                    topLeft     = Offset.Zero,
                    size        = Size(2.dp.toPx(), size.height),
                )
            }
            .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content             = content,
    )
}
