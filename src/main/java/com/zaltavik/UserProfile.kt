package com.zaltavik

/** The signed-in user's own `Users/<uid>` fields, as ProfileUserListener reads them. */
data class UserProfile(
    val uid: String = "",
    val username: String = "",
    val email: String = "",
    val totalActiveTime: Long = 0L,
    val totalPoints: Long = 0L,
    val currentMedal: String = "bronze",
    val createdAt: Long = 0L
)
