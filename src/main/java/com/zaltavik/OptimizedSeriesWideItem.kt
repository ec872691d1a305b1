/*
 * Turns a lazy-list index into a wide themed series card for the movie at that position.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.util.AppTheme

/** Wide themed series cards. */
internal class OptimizedSeriesWideItem(
    private val items: List<Movie>,
    private val context: Context,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        OptimizedSeriesWideCard(item, context, theme)
    }
}
