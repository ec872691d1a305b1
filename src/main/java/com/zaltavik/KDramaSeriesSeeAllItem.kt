/*
 * Renders the see-all card for K-Drama series with the KDrama accent color, and navigates to the
 * K-Drama series grid when it is tapped.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

internal class KDramaSeriesSeeAllItem(
    private val navController: NavController,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/K-Drama?isSeries=true") },
            theme = theme,
            accentColor = StreamifyColors.KDrama,
        )
    }
}
