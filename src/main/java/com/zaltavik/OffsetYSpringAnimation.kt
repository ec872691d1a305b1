/*
 * Animates a vertical offset state owned by the caller from -100 back to 0 with a spring instead
 * of a fixed-duration tween.
 */
package com.zaltavik

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState

/*
 * Spring animation for popup slide in.
 */
class OffsetYSpringAnimation(private val offsetY: MutableFloatState) {
    suspend operator fun invoke() {
        // A damping ratio of 0.7 is below 1, so the value overshoots 0 slightly before settling;
        // stiffness 400 sets how fast it moves.
        animate(
            -100f,
            0f,
            animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f)
        ) { value, _ ->
            offsetY.floatValue = value
        }
    }
}
