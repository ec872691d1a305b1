/*
 * Immutable subtitle style whose changed versions come from copy(). By default it uses 18f white
 * text at full opacity and a black background at 0.6 opacity, with no bold or italic and a
 * transparent window.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color

data class SubtitleSettings(
    val fontSize: Float = 18f,
    val textColor: Color = Color.White,
    val textOpacity: Float = 1f,
    val backgroundColor: Color = Color.Black,
    val backgroundOpacity: Float = 0.6f,
    val edgeType: Int = 1,
    val edgeColor: Color = Color.Black,
    val boldEnabled: Boolean = false,
    val italicEnabled: Boolean = false,
    val verticalPosition: Float = 0.85f,
    val windowColor: Color = Color.Transparent,
    val windowOpacity: Float = 0f
)
