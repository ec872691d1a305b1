/*
 * Draws the entry at the given index as a wide movie card.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

@Composable
internal fun LazyItemScope.OptimizedWideSectionItem(
    items: List<Any?>,
    index: Int,
    navController: NavController,
    theme: AppTheme
) {
    // The cast is unchecked, so a non-Movie entry at this index throws ClassCastException.
    val movie = items[index] as Movie
    OptimizedWideCard(movie, navController, theme)
}
