package com.zaltavik.remote.service

import com.zaltavik.model.UserSearchResult
import com.zaltavik.util.FriendsManager

/** User search of the older search row (SearchUsersItem), answered by FriendsManager. */
object FriendsService {
    suspend fun searchUsers(query: String): List<UserSearchResult> = FriendsManager.searchUsers(query)
}
