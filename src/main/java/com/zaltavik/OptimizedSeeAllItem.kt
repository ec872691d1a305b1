/*
 * Renders a wide see-all card that navigates to the see-more grid route for the section title. The
 * card takes its accent color from the section's genre.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

@Composable
fun LazyItemScope.OptimizedSeeAllItem(
    navController: NavController, title: String, theme: AppTheme, sectionType: SectionType
) {
    // Kept per controller and title, so the click lambda stays the same object across
    // recompositions; for example, title Top navigates to seeMoreGrid/Top.
    val onSeeAllClick = remember(navController, title) {
        { navController.navigate("seeMoreGrid/$title") }
    }

    OptimizedSeeAllCard(
        onClick = onSeeAllClick,
        theme = theme,
        accentColor = getGenreColor(getSectionGenreId(sectionType)),
        wide = true
    )
}
