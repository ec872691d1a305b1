package com.zaltavik.util

// Data class for badge information
data class UserBadge(
    val id: String = "",
    val name: String = "",
    val color: String = "#E040FB",
    val icon: String = "",
    val assignedAt: Long = 0L
)
