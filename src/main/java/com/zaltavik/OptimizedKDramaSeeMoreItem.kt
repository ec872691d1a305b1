/*
 * Draws the K-Drama "see all" card in the K-Drama accent colour. Clicking it navigates to the
 * K-Drama see-more grid route.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.util.AppTheme

class OptimizedKDramaSeeMoreItem(
  private val navController: NavController,
  private val theme: AppTheme
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // Remembered per navController, so the same click lambda is reused across recompositions.
    val onClick = remember(navController) {
      {
        navController.navigate("seeMoreGrid/K-Drama")
      }
    }
    OptimizedSeeAllCard(
      onClick,
      theme,
      StreamifyColors.KDrama
    )
  }
}
