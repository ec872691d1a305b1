package com.zaltavik.remote.service

import com.zaltavik.model.UserSearchResult
import com.zaltavik.util.FriendsManager

/** User search for SearchUsersItem's rows, answered by FriendsManager. */
object FriendsService {
    /**
     * The query is passed through unchanged; the matching rules are in FriendsManager.searchUsers.
     */
    suspend fun searchUsers(query: String): List<UserSearchResult> = FriendsManager.searchUsers(query)
}
