package com.zaltavik.model

// ============================================================
// Varsayılan parametreler sayesinde boş constructor da oluşur
// ============================================================

data class ChatConversation(
    val conversationId: String = "",
    val friendId: String = "",
    val friendUsername: String = "",
    val friendEmail: String = "",
    val friendIsActive: Boolean = false,
    val friendLastSeen: Long = 0L,
    val friendMedal: String = "bronze",
    val lastMessage: String = "",
    val lastMessageTime: Long = 0L,
    val lastMessageFromMe: Boolean = false,
    val unreadCount: Int = 0
)
