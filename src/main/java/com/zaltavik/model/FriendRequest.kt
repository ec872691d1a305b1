/*
 * Records a friend request between two users, keeping each side's id, username and email.
 */
package com.zaltavik.model

/**
 * If not given, status starts as "pending" and timestamp as 0.
 */
data class FriendRequest(
    val id: String = "",
    val fromUserId: String = "",
    val fromUsername: String = "",
    val fromEmail: String = "",
    val toUserId: String = "",
    val toUsername: String = "",
    val toEmail: String = "",
    val status: String = "pending",
    val timestamp: Long = 0L,
    val message: String = ""
)
