/*
 * Adapts a per-request content-type function to the index-based form, reading items at each index.
 */
package com.zaltavik

import com.zaltavik.model.FriendRequest

class FriendRequestsItemContentType(
    private val contentType: (FriendRequest) -> Any?,
    private val items: List<FriendRequest>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
