/*
 * Lazy-list item that shows the empty-search message for the current query, read from State on
 * each recomposition.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class LiveScreenEmptySearchItem(private val searchQuery: State<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptySearchState(query = searchQuery.value)
    }
}
