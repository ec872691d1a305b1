/*
 * Renders the movie at a given index as a K-Drama series card, using the list, context and theme
 * given at construction.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

internal class KDramaSeriesItem(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this lookup throws.
        val movie = items[i]
        OptimizedSeriesKDramaCard(movie, context, theme)
    }
}
