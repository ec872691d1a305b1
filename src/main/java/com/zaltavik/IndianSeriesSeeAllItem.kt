/*
 * Renders the see-all card for Indian series with the Bollywood accent color, and navigates to the
 * Indian series grid when it is tapped.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

internal class IndianSeriesSeeAllItem(
    private val navController: NavController,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/Indian?isSeries=true") },
            theme = theme,
            accentColor = StreamifyColors.Bollywood,
        )
    }
}
