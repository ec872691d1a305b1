/*
 * Collects the app's palette as named ARGB Color constants grouped by role: brand, accents,
 * layered backgrounds, translucent glass, text, status and per-genre tints. The top byte of each
 * literal is alpha, so most entries are opaque, while the glow and glass entries are partly
 * see-through for layering over content. The dark Material scheme in Theme reads several of these
 * constants.
 */
package com.zaltavik.ui.theme

import androidx.compose.ui.graphics.Color

object StreamifyColors {
    // ── Brand / Primary ──────────────────────────────────────────
    val Primary        = Color(0xFFE50914)   // Red
    val PrimaryDark    = Color(0xFFB20710)   // Variant
    /**
     * Alpha 0x80 is 128 of 255, about 50.2% opacity, over the same RGB as Primary.
     */
    val PrimaryGlow    = Color(0x80E50914)   // 50% glow (for glow effects)

    // ── Secondary / Accents ──────────────────────────────────────
    val AccentPink     = Color(0xFFFF6B6B)
    val AccentPurple   = Color(0xFF667EEA)
    val AccentCyan     = Color(0xFF00F5D4)
    val AccentBlue     = Color(0xFF00BBF9)

    // ── Backgrounds ──────────────────────────────────────────────
    val BgPrimary      = Color(0xFF0A0A0F)   // Deepest black-blue
    val BgSecondary    = Color(0xFF12121A)   // Card / surface base
    val BgCard         = Color(0xFF16161F)   // Elevated surface
    val BgElevated     = Color(0xFF1A1A25)   // Higher elevation

    // ── Glass ────────────────────────────────────────────────────
    val GlassBg        = Color(0xCC12121A)   // Translucent dark surface
    /**
     * Alpha 0x14 is 20 of 255, about 8% white, which keeps the edge faint.
     */
    val GlassBorder    = Color(0x14FFFFFF)   // Frosted edge
    val GlassBorderLight = Color(0x40FFFFFF) // Brighter glass edge

    // ── Text ─────────────────────────────────────────────────────
    val TextPrimary    = Color.White
    val TextSecondary  = Color(0xFFA0A0B0)
    val TextMuted      = Color(0xFF6A6A7A)   // Very subtle

    // ── Status ───────────────────────────────────────────────────
    val Success        = Color(0xFF00F5D4)   // Cyan green
    val Rating         = Color(0xFFFFD700)   // Gold
    val Live           = Color(0xFFFF4444)
    val Online         = Color(0xFF00FF88)   // Green online dot

    // ── Category Colors ──────────────────────────────────────────
    val Trending       = Color(0xFFFF6B35)
    val NewRelease     = Color(0xFF06B6D4)
    /**
     * TopRated, Rating and Comedy all share this gold.
     */
    val TopRated       = Color(0xFFFFD700)
    val KDrama         = Color(0xFFFF69B4)
    val Bollywood      = Color(0xFFFF6347)
    val Action         = Color(0xFFDC143C)
    val Comedy         = Color(0xFFFFD700)
    val Drama          = Color(0xFF4169E1)
    val Horror         = Color(0xFF8B0000)
    val Romance        = Color(0xFFFF69B4)
    val SciFi          = Color(0xFF00CED1)
    val Thriller       = Color(0xFF483D8B)
    val Documentary    = Color(0xFF228B22)
    val Animation      = Color(0xFF9370DB)
    val Family         = Color(0xFF20B2AA)
    val Mystery        = Color(0xFF4B0082)
    val Adventure      = Color(0xFF32CD32)
    val Crime          = Color(0xFF696969)
    val History        = Color(0xFFCD853F)
    val Music          = Color(0xFFFF1493)
}
