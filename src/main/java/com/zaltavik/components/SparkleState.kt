/*
 * Immutable value for one sparkle: x and y as Float, plus an integer delay.
 */
package com.zaltavik.components

data class SparkleState(
    val x: Float,
    val y: Float,
    val delay: Int
)
