package com.zaltavik.util

/**
 * Theme control popup configuration from Firebase
 */
data class ThemePopup(
    val enabled: Boolean = false,
    val message: String = "",
    val animation: String = "confetti",
    val showOnce: Boolean = true
)
