/*
 * Holds one particle's position, size, speed and opacity as immutable values.
 */
package com.zaltavik

data class Particle(
    val x: Float,
    val y: Float,
    val size: Float,
    val speed: Float,
    val alpha: Float
)
