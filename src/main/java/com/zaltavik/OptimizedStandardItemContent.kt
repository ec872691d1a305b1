/*
 * Renders one standard movie card by passing the movie, the navigation controller and the theme
 * unchanged to OptimizedStandardCard.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// Optimized card wrappers for LazyListScope dynamic items
@Composable
@NonRestartableComposable
internal fun OptimizedStandardItemContent(item: Movie, navController: NavController, theme: AppTheme) {
    OptimizedStandardCard(item, navController, theme)
}
