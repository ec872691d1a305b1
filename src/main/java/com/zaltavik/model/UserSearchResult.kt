/*
 * One user search result with friend and request flags; every property has a default, so it can be
 * built without arguments.
 */
package com.zaltavik.model

data class UserSearchResult(
    val uid: String = "",
    val username: String = "",
    val email: String = "",
    val isActive: Boolean = false,
    val currentMedal: String = "bronze",
    val totalPoints: Long = 0,
    val isFriend: Boolean = false,
    val hasPendingRequest: Boolean = false,
    val requestStatus: String = ""
)
