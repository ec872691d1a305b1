/*
 * Holds the player palette: the accent and info colours reuse StreamifyColors theme values, the
 * rest are fixed literals, and the two vertical gradients mirror each other, one fading to
 * transparent downward and one fading up from it.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.zaltavik.ui.theme.StreamifyColors

/** Colours shared by the online and the offline player screens. */
object PlayerColors {
    val accent = StreamifyColors.Primary
    val accentDark = StreamifyColors.PrimaryDark
    val accentWarm = Color(0xFFFFB020)
    val info = StreamifyColors.AccentBlue
    val success = Color(0xFF22C55E)
    val textTertiary = Color(0x99FFFFFF)
    val topGradient = Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent))
    val bottomGradient = Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000)))
}
