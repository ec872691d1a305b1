/*
 * Builds the "see all" card that ends the trending row, opening the fixed route
 * "seeMoreGrid/Trending Now" with the trending accent color.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

@Composable
@NonRestartableComposable
internal fun OptimizedTrendingSeeAllItem(
    navController: NavController,
    theme: AppTheme
) {
    // The lambda is remembered per navController; the route has no varying part, so no other key
    // is needed.
    val onClick = remember(navController) {
        { navController.navigate("seeMoreGrid/Trending Now") }
    }
    OptimizedSeeAllCard(
        onClick = onClick,
        theme = theme,
        accentColor = StreamifyColors.Trending
    )
}
