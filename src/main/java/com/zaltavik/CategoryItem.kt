/*
 * Bundles a category name with a Compose vector icon and a color.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryItem(val name: String, val icon: ImageVector, val color: Color)
