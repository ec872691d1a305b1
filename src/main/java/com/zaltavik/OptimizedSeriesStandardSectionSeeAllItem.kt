package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

/**
 * Trailing "see all" card of a standard series row; opens the series grid for [title].
 */
internal class OptimizedSeriesStandardSectionSeeAllItem(private val navController: NavController, private val title: String, private val theme: AppTheme, private val accentColor: Color) {
    /**
     * The LazyItemScope parameter is never read. It is there only so this object can act as a
     * single item of a lazy row.
     */
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        OptimizedSeriesSeeAllCard(
            onClick = {
                navController.navigate("seeMoreGrid/$title?isSeries=true")
            },
            theme = theme,
            accentColor = accentColor
        )
    }
}
