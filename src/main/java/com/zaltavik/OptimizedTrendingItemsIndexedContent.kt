/*
 * Renders one trending card, turning the list's zero-based index into the rank passed to
 * OptimizedTrendingCard.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

/**
 * Index 0 gives rank 1, and index 9 gives rank 10.
 */
@Composable
@NonRestartableComposable
internal fun OptimizedTrendingItemsIndexedContent(
    item: Movie,
    index: Int,
    navController: NavController,
    theme: AppTheme
) {
    // Ranks shown on the cards start at 1
    OptimizedTrendingCard(item, index + 1, navController, theme)
}
