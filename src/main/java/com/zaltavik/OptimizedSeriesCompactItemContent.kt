/*
 * Shows the compact card for the Movie at the given index with the shared context and theme.
 * Unlike the carousel card, it sets no priority flag.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

// Compact item content
internal class OptimizedSeriesCompactItemContent(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val movie = items[index]
        OptimizedSeriesCompactCard(
            movie = movie,
            context = context,
            theme = theme
        )
    }
}
