/*
 * Draws the trailing "See all" card of a carousel row. A click opens that row's grid screen,
 * chosen by title, and the accent comes from the section's genre color.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class CarouselSeeAllItem internal constructor(
    private val navController: NavController,
    private val title: String,
    private val theme: AppTheme,
    private val sectionType: SectionType
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only recompute if these change
        val onClick = remember(navController, title) {
            { navController.navigate("seeMoreGrid/$title") }
        }
        // The accent is found by mapping sectionType to a genre id and that id to a color.
        OptimizedSeeAllCard(
            onClick = onClick,
            theme = theme,
            accentColor = getGenreColor(getSectionGenreId(sectionType))
        )
    }
}
