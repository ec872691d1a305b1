/*
 * Holds one continue-watching entry, timestamped at creation by default.
 */
package com.zaltavik.util

data class ContinueWatchingItem(
    val id: Int,
    val title: String,
    val posterPath: String,
    val isMovie: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
