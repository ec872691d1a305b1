/*
 * Shows the See-All card at the end of the compact series grid and goes to the same seeMoreGrid
 * route as the carousel's See-All card.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// See-All item for Compact Grid
internal class OptimizedSeriesCompactSeeAllItem(
    private val navController: androidx.navigation.NavController,
    private val title: String,
    private val theme: AppTheme,
    private val accentColor: Color
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only isCompact = true differs from the carousel's See-All card, so a title of "Drama"
        // still gives seeMoreGrid/Drama?isSeries=true.
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/$title?isSeries=true") },
            theme = theme,
            accentColor = accentColor,
            isCompact = true
        )
    }
}
