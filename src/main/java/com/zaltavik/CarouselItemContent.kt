/*
 * Renders the carousel movie at a given lazy-list index through OptimizedCarouselCard, handing
 * over the shared controller and theme.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

class CarouselItemContent(private val items: List<Movie>, private val navController: NavController, private val theme: AppTheme) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only indexes 0 and 3 get isPriority true; index 1, for example, gets false.
        OptimizedCarouselCard(
            movie = item,
            navController = navController,
            theme = theme,
            isPriority = index == 0 || index == 3
        )
    }
}
