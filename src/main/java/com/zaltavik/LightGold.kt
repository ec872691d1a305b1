package com.zaltavik

import androidx.compose.ui.graphics.Color

/** The soft gold of the movies screen's login prompt (title and lock icon). */
val LightGold = Color(0xFFFFD97A)
