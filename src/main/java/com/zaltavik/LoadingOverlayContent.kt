/*
 * Draws a centered loading overlay: a faint accent circle whose opacity tracks pulseAlpha, a
 * spinner stacked over it, and a caption under the spinner only while isLoading is true. The
 * AnimatedVisibilityScope receiver means it can only be called where that scope exists, such as
 * AnimatedVisibility content.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AnimatedVisibilityScope.LoadingOverlayContent(
    pulseAlpha: State<Float>,
    montserratRegular: FontFamily,
    isLoading: MutableState<Boolean>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Declared before the Column, so it is drawn behind it. The outer Box centers both, so the
        // 80 dp halo surrounds the 44 dp spinner.
        Box(
            modifier = Modifier
                .size(80.dp)
                .graphicsLayer { alpha = pulseAlpha.value }
                .background(PlayerColors.accent.copy(alpha = 0.12f), CircleShape)
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(
                modifier    = Modifier.size(44.dp),
                color       = PlayerColors.accent,
                strokeWidth = 2.5.dp
            )
            // Only the caption and its spacing depend on isLoading. The spinner shows whenever
            // this content is composed.
            if (isLoading.value) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text          = "Preparing playback…",
                    color         = PlayerColors.textTertiary,
                    fontSize      = 12.sp,
                    fontFamily    = montserratRegular,
                    letterSpacing = 0.5.sp
                )
            }
        }
    }
}
