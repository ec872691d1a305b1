/*
 * Runs the current query through FriendsManager.searchUsers, publishes the list to searchResults
 * and only afterwards sets isSearching to false, so the flag spans the whole wait.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.zaltavik.model.UserSearchResult

class SearchUsersSearchJob(
    private val searchQuery: MutableState<String>,
    private val searchResults: MutableState<List<UserSearchResult>>,
    private val isSearching: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        searchResults.value = com.zaltavik.util.FriendsManager.searchUsers(searchQuery.value)
        isSearching.value = false
    }
}
