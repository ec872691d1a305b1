/*
 * Builds the See All card for the Trending Now row. Tapping it navigates to the series grid route
 * for Trending Now.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

internal class OptimizedSeriesTrendingSeeAllItem(
    private val navController: NavController,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The route text is fixed, while the wide rows insert their own title.
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/Trending Now?isSeries=true") },
            theme = theme,
            accentColor = StreamifyColors.Trending,
        )
    }
}
