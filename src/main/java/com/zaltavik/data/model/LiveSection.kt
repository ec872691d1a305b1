/*
 * Titled group of LiveChannel entries with an emoji and a Long accent color.
 */
package com.zaltavik.data.model

data class LiveSection(
    val id: String,
    val title: String,
    val emoji: String,
    val channels: List<LiveChannel>,
    val accentColor: Long = 0xFFE040FB // purple
)
