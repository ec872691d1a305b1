/*
 * Renders one top-rated movie card by passing its arguments straight to OptimizedTopRatedCard.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

/**
 * Because of NonRestartableComposable, this function has no restart scope of its own, so
 * recomposition restarts from the caller.
 */
@Composable
@NonRestartableComposable
internal fun OptimizedTopRatedItemContent(item: Movie, navController: NavController, theme: AppTheme) {
    OptimizedTopRatedCard(item, navController, theme)
}
