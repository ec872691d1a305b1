/*
 * Fades an alpha state owned by the caller from 0 to 1, so whatever reads that state becomes
 * visible.
 */
package com.zaltavik

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

/*
 * Fade in animation for popup appearance.
 */
class AlphaFadeInAnimation(private val alpha: MutableFloatState) {
    suspend operator fun invoke() {
        // Suspends for the whole 400 ms tween and writes each frame's value straight into the
        // shared state.
        animate(
            0f,
            1f,
            animationSpec = tween(400, easing = FastOutSlowInEasing)
        ) { value, _ ->
            alpha.floatValue = value
        }
    }
}
