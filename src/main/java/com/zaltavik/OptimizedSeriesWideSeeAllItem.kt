/*
 * Builds the wide See All card for a themed series row. When tapped, it navigates to the series
 * grid route named by the row title.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

internal class OptimizedSeriesWideSeeAllItem(
    private val navController: NavController,
    private val title: String,
    private val theme: AppTheme,
    private val accentColor: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // For the title Dramas, the route is seeMoreGrid/Dramas?isSeries=true.
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/$title?isSeries=true") },
            theme = theme,
            accentColor = accentColor,
            isWide = true,
        )
    }
}
