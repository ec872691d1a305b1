/*
 * Holds eight chat-screen values in one object; each val is read once, when the object is first
 * accessed, so every caller shares the same instances.
 */
package com.zaltavik

// Cached composable lambdas for the chat screen.
object ChatScreenSingletons {
    val backIcon = ChatScreenBackIcon
    val moreIcon = ChatScreenMoreIcon
    val clearMenuText = ChatScreenClearMenuText
    val clearMenuIcon = ChatScreenClearMenuIcon
    val clearDialogTitle = ChatScreenClearDialogTitle
    val clearDialogText = ChatScreenClearDialogText
    val clearCancelLabel = ChatScreenClearCancelLabel
    val clearConfirmLabel = ChatScreenClearConfirmLabel
}
