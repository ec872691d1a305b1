/*
 * Sorts user search results by username in ascending String order, which is case-sensitive.
 */
package com.zaltavik.util

import com.zaltavik.model.UserSearchResult

class UserSearchResultUsernameComparator : Comparator<UserSearchResult> {
    override fun compare(o1: UserSearchResult, o2: UserSearchResult) = compareValuesBy(o1, o2, { it.username })
}
