package com.zaltavik.components

import androidx.compose.ui.graphics.Color

/**
 * Position, fall speed, starting turn and colour of one confetti piece; startY is where it begins.
 */
data class ConfettiState(
    val x: Float,
    val startY: Float,
    val speed: Float,
    val rotation: Float,
    val color: Color
)
