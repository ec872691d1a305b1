package com.zaltavik

import com.zaltavik.model.ChatConversation

// Default content type for chat list items: none.
object ChatsNoContentType: (ChatConversation) -> Nothing? {
    /**
     * Returning null puts every chat item under one shared content type.
     */
    override fun invoke(conversation: ChatConversation): Nothing? {
        return null
    }
}
