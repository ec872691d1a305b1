/*
 * Turns a lazy-list index into a Top Rated card for the movie at that position.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

/** Top Rated series cards. */
internal class OptimizedSeriesTopRatedItem(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's item count must equal items.size.
        val item = items[index]
        OptimizedSeriesTopRatedCard(item, context, theme)
    }
}
