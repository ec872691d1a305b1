/*
 * Draws one spotlight card per row index: invoke takes the movie at that index from items and
 * passes it, with the stored context, accent color and theme, to OptimizedSeriesSpotlightCard.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.zaltavik.util.AppTheme

/**
 * Renders the spotlight card for the movie at the given row index.
 */
class OptimizedSeriesSectionItemContent(private val items: List<Movie>, private val context: Context, private val accentColor: Color, private val theme: AppTheme) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must be below items.size, or the list lookup throws.
        val movie = items[index]
        OptimizedSeriesSpotlightCard(
            movie = movie,
            context = context,
            accentColor = accentColor,
            theme = theme
        )
    }
}
