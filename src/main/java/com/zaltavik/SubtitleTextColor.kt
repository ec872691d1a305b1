/*
 * Fixed set of subtitle text colors, each with a display label and a Compose color, kept in
 * declaration order with WHITE first.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color

// ─── Subtitle Text Color options ─────────────────────────────────────────────

enum class SubtitleTextColor(val displayName: String, val color: Color) {
    WHITE("White", Color.White),
    YELLOW("Yellow", Color(0xFFFFEB3B)),
    CYAN("Cyan", Color(0xFF00BCD4)),
    GREEN("Green", Color(0xFF4CAF50)),
    ORANGE("Orange", Color(0xFFFF9800)),
    RED("Red", Color(0xFFE53935)),
    PINK("Pink", Color(0xFFE91E63)),
    /**
     * The constant is LIGHT_BLUE, but users see the label "Sky Blue".
     */
    LIGHT_BLUE("Sky Blue", Color(0xFF29B6F6))
}
