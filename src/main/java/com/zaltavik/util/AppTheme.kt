/*
 * Describes an app color theme as Compose colors plus popup settings, with every field defaulted
 * so that an instance built with no arguments is usable.
 */
package com.zaltavik.util

import androidx.compose.ui.graphics.Color

data class AppTheme(
    val themeName: String = "Default",
    val primaryColor: Color = Color(0xFFE50914),
    val accentColor: Color = Color(0xFFE040FB),
    val backgroundColor: Color = Color(0xFF0D0D0D),
    val surfaceColor: Color = Color(0xFF1A1A1A),
    val cardColor: Color = Color(0xFF252525),
    val textPrimary: Color = Color(0xFFFFFFFF),
    val textSecondary: Color = Color(0xFFB3B3B3),
    val popup: ThemePopup = ThemePopup(),
    val updatedAt: Long = 0L
)
