/*
 * Turns a per-request key function into an index-based one by reading items at each index.
 */
package com.zaltavik

import com.zaltavik.model.FriendRequest

class FriendRequestsItemKey(
    private val key: (FriendRequest) -> Any,
    private val items: List<FriendRequest>,
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
