/*
 * Gathers a friend's profile: presence, medal, activity and point totals, badges, and two lists of
 * content entries.
 */
package com.zaltavik.model

/**
 * Unset values give an inactive user with the "bronze" medal and empty lists.
 */
data class FriendProfile(
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val isActive: Boolean = false,
    val lastSeen: Long = 0,
    val currentMedal: String = "bronze",
    val totalActiveTime: Long = 0,
    val totalPoints: Long = 0,
    val friendsSince: Long = 0,
    val badges: List<FriendBadge> = emptyList(),
    val favorites: List<FriendContentItem> = emptyList(),
    val continueWatching: List<FriendContentItem> = emptyList()
)
