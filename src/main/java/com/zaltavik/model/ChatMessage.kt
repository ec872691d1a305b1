/*
 * Holds one message from a sender to a receiver, with defaults on every field.
 */
package com.zaltavik.model

data class ChatMessage(
    val id: String = "",
    val senderId: String = "",
    val senderUsername: String = "",
    val receiverId: String = "",
    val message: String = "",
    val timestamp: Long = 0L,
    val isRead: Boolean = false,
    val messageType: String = "text"
)
