/*
 * Renders a compact see-all card that opens the seeMoreGrid route for its title, tinted by the
 * genre colour mapped from its section type.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

internal class CompactSeeAllItem(private val navController: NavController, private val title: String, private val theme: AppTheme, private val sectionType: SectionType) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The click lambda is kept across recompositions until the controller or the title
        // changes.
        OptimizedSeeAllCard(
            onClick = remember(navController, title) {
                {
                    navController.navigate("seeMoreGrid/$title")
                }
            },
            theme = theme,
            accentColor = getGenreColor(getSectionGenreId(sectionType)),
            isCompact = true
        )
    }
}
