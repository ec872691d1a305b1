/*
 * Lazy-list item that shows the search bar with the query from State and forwards edits and clears
 * to the view model. The field displays searchQuery, so typed text appears only when that State is
 * updated.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zaltavik.viewmodel.LiveTvViewModel

// ── Search bar ──
class LiveScreenSearchBarItem(private val viewModel: LiveTvViewModel, private val searchQuery: State<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PremiumSearchBar(
            query = searchQuery.value,
            onQueryChange = { viewModel.updateSearch(it) },
            onClear = { viewModel.clearSearch() }
        )
    }
}
