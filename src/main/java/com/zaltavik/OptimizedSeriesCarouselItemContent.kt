/*
 * Shows the carousel card for one position: it looks up the Movie at that index and passes on the
 * shared context and theme.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

// Carousel item content
internal class OptimizedSeriesCarouselItemContent(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val movie = items[index]
        // Only indices 0 and 3 are marked as priority, so index 1, 2 or 4 gets false.
        OptimizedSeriesCarouselCard(
            movie = movie,
            context = context,
            theme = theme,
            isPriority = index == 0 || index == 3
        )
    }
}
