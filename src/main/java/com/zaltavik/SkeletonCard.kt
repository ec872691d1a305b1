/*
 * Draws a 140 by 210 dp placeholder card with a faint white rounded base. A shimmer gradient whose
 * position follows a shared offset state is drawn on top of it.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SkeletonCard(shimmerOffset: State<Float>) {
    Box(
        modifier = Modifier
            .width(140.dp).height(210.dp)
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(18.dp))
    ) {
        // Shimmer band that moves across the card with the offset
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.White.copy(alpha = 0.05f),
                            Color.Transparent
                        ),
                        startX = shimmerOffset.value * 500f - 100f,
                        endX = shimmerOffset.value * 500f + 100f
                    ),
                    shape = RoundedCornerShape(18.dp)
                )
        )
    }
}
