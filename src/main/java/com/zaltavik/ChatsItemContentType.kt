/*
 * Adapts a per-conversation content-type function to the index-based form, reading items at each
 * index.
 */
package com.zaltavik

import com.zaltavik.model.ChatConversation

class ChatsItemContentType(
    private val contentType: (ChatConversation) -> Any?,
    private val items: List<ChatConversation>,
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws if index is out of range.
        return contentType(items[index])
    }
}
