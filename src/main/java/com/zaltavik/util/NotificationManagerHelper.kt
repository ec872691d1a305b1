package com.zaltavik.util

/**
 * Switches for the prompts the app shows at start.
 */
object NotificationManagerHelper {
    /** The username prompt is on: a signed-in user without a username is always asked for one. */
    fun isUsernameDialogEnabled(): Boolean = true
}
