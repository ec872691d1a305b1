/*
 * Immutable value for one snowflake: x position, starting y, speed and size, all Float.
 */
package com.zaltavik.components

data class SnowflakeState(
    val x: Float,
    val startY: Float,
    val speed: Float,
    val size: Float
)
