/*
 * Holds fixed Compose colors as ARGB values, grouped into backgrounds, neon accents, status colors
 * and two-color gradient lists that reuse accents.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color

/**
 * 🎨 NEON COLOR PALETTE
 * Color scheme for the friends screens
 */
object FriendsColors {
    // Background Colors
    val DeepBackground = Color(0xFF0A0A0F)
    val DarkSurface = Color(0xFF12121A)
    val CardBackground = Color(0xFF1A1A25)
    /**
     * The leading byte 0x15 is alpha, so this white is mostly see-through.
     */
    val GlassWhite = Color(0x15FFFFFF)
    /**
     * Alpha 0x25 makes this more opaque than GlassWhite.
     */
    val GlassBorder = Color(0x25FFFFFF)
    
    // Neon Accent Colors
    val NeonPurple = Color(0xFFBB86FC)
    val NeonPink = Color(0xFFFF6B9D)
    val NeonBlue = Color(0xFF00D4FF)
    val NeonGreen = Color(0xFF00F5A0)
    val NeonOrange = Color(0xFFFF9F43)
    val NeonRed = Color(0xFFFF6B6B)
    val GoldShimmer = Color(0xFFFFD700)
    val PlatinumShine = Color(0xFFE8E8E8)
    val DiamondGlow = Color(0xFFB9F2FF)
    
    // Status Colors
    val OnlineGreen = Color(0xFF00E676)
    val OfflineGray = Color(0xFF5C5C6E)
    
    // Gradient Sets
    val GradientPrimary = listOf(NeonPurple, Color(0xFF6C63FF))
    val GradientSecondary = listOf(NeonPink, Color(0xFFFF8E53))
    val GradientSuccess = listOf(NeonGreen, Color(0xFF00D9F5))
    val GradientDanger = listOf(NeonRed, Color(0xFFFF8E8E))
}
