package com.zaltavik

import com.zaltavik.model.FriendRequest

// Default content type for friend request list items: none.
object FriendRequestsNoContentType: (FriendRequest) -> Nothing? {
    /**
     * Returning null puts every request item under one shared content type.
     */
    override fun invoke(request: FriendRequest): Nothing? {
        return null
    }
}
