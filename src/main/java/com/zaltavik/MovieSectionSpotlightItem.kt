/*
 * Renders one spotlight card per lazy item. It takes the movie at the given index and passes it on
 * with the navigation controller, accent colour and theme.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class MovieSectionSpotlightItem(
  val items: List<Movie>,
  private val navController: NavController,
  private val accentColor: Color,
  private val theme: AppTheme
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    val movie = items[index]
    OptimizedSpotlightCard(movie, navController, accentColor, theme)
  }
}
