/*
 * Draws the trailing see-all card of the top rated series row, with its accent fixed to
 * StreamifyColors.TopRated rather than passed in.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

/**
 * Trailing "see all" card of the top rated series row, drawn in gold.
 */
internal class OptimizedSeriesTopRatedSectionSeeAllItem(private val navController: NavController, private val theme: AppTheme) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        val accentColor = StreamifyColors.TopRated
        // The route fixes the section title to "Top Rated" with isSeries=true, where the other
        // see-all items build it from their title field.
        OptimizedSeriesSeeAllCard(
            onClick = {
                navController.navigate("seeMoreGrid/Top Rated?isSeries=true")
            },
            theme = theme,
            accentColor = accentColor
        )
    }
}
