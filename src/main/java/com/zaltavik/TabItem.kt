/*
 * Describes one tab: its title, icon, color and badge count.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val badgeCount: Int
)
