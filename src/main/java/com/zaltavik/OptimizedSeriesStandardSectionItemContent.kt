/*
 * Draws one standard card per row index: invoke takes the movie at that index from items and
 * passes it, with the stored context and theme, to OptimizedSeriesStandardCard.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

/**
 * Renders the standard card for the movie at the given row index.
 */
class OptimizedSeriesStandardSectionItemContent(private val items: List<Movie>, private val context: Context, private val theme: AppTheme) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must be below items.size.
        val movie = items[index]
        OptimizedSeriesStandardCard(
            movie = movie,
            context = context,
            theme = theme
        )
    }
}
