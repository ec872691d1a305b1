package com.zaltavik.components

/**
 * Start, height, speed and heading of one bat crossing the screen.
 */
data class BatState(
    val startX: Float,
    val y: Float,
    val speed: Float,
    val goingRight: Boolean
)
