/*
 * Builds a section's trailing "see all" card, whose click opens the seeMoreGrid route for the
 * section title and whose accent color follows the genre mapped to the section type.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// Optimized item wrappers for LazyListScope dynamic items
@Composable
@NonRestartableComposable
internal fun OptimizedStandardSeeAllItem(
    navController: NavController,
    title: String,
    theme: AppTheme,
    sectionType: SectionType
) {
    // The lambda is kept across recompositions until navController or title changes; a title of
    // "Action" gives the route "seeMoreGrid/Action".
    val onClick = remember(navController, title) {
        { navController.navigate("seeMoreGrid/$title") }
    }
    OptimizedSeeAllCard(
        onClick = onClick,
        theme = theme,
        accentColor = getGenreColor(getSectionGenreId(sectionType))
    )
}
