/*
 * Pairs a category name with its icon and colour.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class SeriesCategoryItem(
    val name: String,
    val icon: ImageVector,
    val color: Color
)
