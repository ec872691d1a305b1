/*
 * Fades an alpha state owned by the caller from 1 down to 0, the reverse of the fade-in, over a
 * shorter span.
 */
package com.zaltavik

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

/*
 * Fade out animation for the popup.
 */
class AlphaFadeOutAnimation(private val alpha: MutableFloatState) {
    suspend operator fun invoke() {
        // Always starts from 1, whatever the state's current value, and suspends for 300 ms.
        animate(
            1f,
            0f,
            animationSpec = tween(300, easing = FastOutSlowInEasing)
        ) { value, _ ->
            alpha.floatValue = value
        }
    }
}
