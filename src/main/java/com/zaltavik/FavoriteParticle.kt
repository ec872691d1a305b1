package com.zaltavik

import androidx.compose.ui.graphics.Color

// --- DATA CLASS FOR PARTICLES ---
data class FavoriteParticle(
    val id: Int,
    val initialX: Float,
    val initialY: Float,
    val size: Float,
    val color: Color,
    val speed: Float,
    val angle: Float,
    val amplitude: Float,
    val glowRadius: Float,
    val alpha: Float // Opacity
)
