/*
 * Holds a friend's profile, activity and point totals, plus their badges; the medal defaults to
 * bronze.
 */
package com.zaltavik.model

data class Friend(
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val isActive: Boolean = false,
    val lastSeen: Long = 0L,
    val currentMedal: String = "bronze",
    val totalActiveTime: Long = 0L,
    val totalPoints: Long = 0L,
    val friendsSince: Long = 0L,
    val badges: List<FriendBadge> = emptyList()
)
