/*
 * Holds one content entry; every property has a default, so no arguments are needed.
 */
package com.zaltavik.model

data class FriendContentItem(
    val id: Int = 0,
    val title: String = "",
    val posterPath: String = "",
    val isMovie: Boolean = true,
    val timestamp: Long = 0
)
