/*
 * Turns a per-conversation key function into an index-based one by reading items at each index.
 */
package com.zaltavik

import com.zaltavik.model.ChatConversation

class ChatsItemKey(
    private val key: (ChatConversation) -> Any,
    private val items: List<ChatConversation>,
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
