/*
 * Turns a lazy-list index into a Trending Now card for the movie at that position.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

/** Trending Now series cards. */
internal class OptimizedSeriesTrendingItem(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The card gets a one-based rank, so index 0 shows as 1.
        OptimizedSeriesTrendingCard(item, index + 1, context, theme)
    }
}
