package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

// "See all" card at the end of the Bollywood row
class BollywoodSeeAllItem internal constructor(
    private val navController: NavController,
    private val theme: AppTheme
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only recompute if navController changes
        val onClick = remember(navController) { { navController.navigate("seeMoreGrid/Bollywood") } }
        // The accent color is fixed.
        OptimizedSeeAllCard(
            onClick = onClick,
            theme = theme,
            accentColor = StreamifyColors.Bollywood
        )
    }
}
