/*
 * Sorts friend content items by descending timestamp, because the arguments are swapped before
 * comparison.
 */
package com.zaltavik.util

import com.zaltavik.model.FriendContentItem

class FriendContentTimestampComparator2 : Comparator<FriendContentItem> {
    override fun compare(o1: FriendContentItem, o2: FriendContentItem) = compareValuesBy(o2, o1, { it.timestamp })
}
