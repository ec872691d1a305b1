/*
 * Shows the See-All card at the end of a series carousel. A click goes to the seeMoreGrid route
 * for this title, with isSeries set to true.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// See-All item for Carousel
internal class OptimizedSeriesCarouselSeeAllItem(
    private val navController: androidx.navigation.NavController,
    private val title: String,
    private val theme: AppTheme,
    private val accentColor: Color
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The route is built when the card is clicked, so a title of "Drama" gives
        // seeMoreGrid/Drama?isSeries=true.
        OptimizedSeriesSeeAllCard(
            onClick = { navController.navigate("seeMoreGrid/$title?isSeries=true") },
            theme = theme,
            accentColor = accentColor
        )
    }
}
