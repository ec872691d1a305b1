/*
 * Immutable data class of four Float values, compared and copied by value.
 */
package com.zaltavik.components

data class HeartState(
    val x: Float,
    val startY: Float,
    val speed: Float,
    val size: Float
)
