/*
 * Lazy-list item that shows the results header with the current query. The count is the size of
 * the results list, so a list of 3 channels gives a count of 3.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zaltavik.data.model.LiveChannel

// ── Search results ──
class LiveScreenSearchResultsItem(private val searchResults: State<List<LiveChannel>>, private val searchQuery: State<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SearchResultsHeader(count = searchResults.value.size, query = searchQuery.value)
    }
}
