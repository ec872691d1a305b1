/*
 * Describes one navigation entry: label, route, selected and unselected icons, and an optional
 * red-dot flag.
 */
package com.zaltavik

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val route: String,
    val showRedDot: Boolean = false
)
