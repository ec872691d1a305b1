package com.zaltavik

import androidx.compose.ui.graphics.vector.ImageVector

// --- DATA MODELS ---
data class ExploreTab(val title: String, val icon: ImageVector)
