/*
 * Draws one row of a lazy list by looking up the suggestion at index and handing it, with the view
 * model, to SuggestionCard.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.SuggestionsItemContent(
    items: List<Suggestion>,
    viewModel: SuggestionsViewModel,
    showLoginDialog: MutableState<Boolean>,
    index: Int,
) {
    // The index must lie within items, or the lookup throws.
    val suggestion = items[index]
    // The remembered callback only sets showLoginDialog to true.
    SuggestionCard(suggestion, viewModel, remember { { showLoginDialog.value = true } })
}
