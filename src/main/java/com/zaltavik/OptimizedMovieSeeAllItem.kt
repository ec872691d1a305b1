/*
 * Draws a section's "see all" card. Clicking it opens the see-more grid route built from the
 * title.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class OptimizedMovieSeeAllItem(
  private val navController: NavController,
  private val title: String,
  private val theme: AppTheme,
  private val accentColor: Color
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // Rebuilt only when navController or title changes, so the route string follows the current
    // title.
    val onClick = remember(navController, title) {
      {
        navController.navigate("seeMoreGrid/$title")
      }
    }
    OptimizedSeeAllCard(
      onClick,
      theme,
      accentColor
    )
  }
}
