package com.zaltavik

import androidx.compose.ui.graphics.Color

/** Colours of the profile screens. */
object ProfileColors {
    /**
     * An opaque ARGB value; the leading FF is the alpha byte.
     */
    val neonPink = Color(0xFFFF6B9D)
}
