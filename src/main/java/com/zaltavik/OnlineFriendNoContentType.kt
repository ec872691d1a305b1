/*
 * Content-type function that returns null for any friend given.
 */
package com.zaltavik

import com.zaltavik.model.Friend

object OnlineFriendNoContentType : (Friend) -> Any? {
    override fun invoke(friend: Friend): Any? = null
}
