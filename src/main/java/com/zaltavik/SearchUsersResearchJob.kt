/*
 * Re-runs FriendsManager.searchUsers with the query text read at invocation, stores the list in
 * searchResults, then clears isSearching.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.zaltavik.model.UserSearchResult

class SearchUsersResearchJob(
    private val searchQuery: MutableState<String>,
    private val searchResults: MutableState<List<UserSearchResult>>,
    private val isSearching: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        searchResults.value = com.zaltavik.util.FriendsManager.searchUsers(searchQuery.value)
        isSearching.value = false
    }
}
