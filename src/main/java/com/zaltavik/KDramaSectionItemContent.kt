/*
 * Renders one lazy-list item. It takes the movie at the given index and passes it, with the
 * navigation controller and theme, to OptimizedKDramaCard.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class KDramaSectionItemContent(
  val items: List<Movie>,
  private val navController: NavController,
  private val theme: AppTheme
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    val movie = items[index]
    OptimizedKDramaCard(movie, navController, theme)
  }
}
