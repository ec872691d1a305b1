/*
 * Fixed background choices for subtitles, each pairing a display label with a Compose color;
 * TRANSPARENT is labelled "None" and draws no background.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color

enum class SubtitleBgColor(val displayName: String, val color: Color) {
    BLACK("Black", Color.Black),
    DARK_GRAY("Dark Gray", Color(0xFF212121)),
    DARK_BLUE("Dark Blue", Color(0xFF0D47A1)),
    DARK_GREEN("Dark Green", Color(0xFF1B5E20)),
    MAROON("Maroon", Color(0xFF4A0000)),
    TRANSPARENT("None", Color.Transparent)
}
