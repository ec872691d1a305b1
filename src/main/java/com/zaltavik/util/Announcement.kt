/*
 * Holds one announcement's content, styling and display settings as an immutable value; every
 * field has a default, so an instance can be built with no arguments.
 */
package com.zaltavik.util

import androidx.compose.ui.graphics.Color

data class Announcement(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val type: String = "banner",
    val backgroundColor: Color = Color(0xFF6366F1),
    val textColor: Color = Color(0xFFFFFFFF),
    val enabled: Boolean = false,
    val dismissible: Boolean = true,
    val actionButton: AnnouncementAction? = null,
    val createdAt: Long = 0L,
    val expiresAt: Long = 0L,
    val posterUrl: String = "",
    val posterPosition: String = "top",
    val showOn: String = "both"
)
