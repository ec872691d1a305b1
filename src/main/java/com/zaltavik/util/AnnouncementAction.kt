/*
 * Holds the label and link of an announcement's optional button.
 */
package com.zaltavik.util

data class AnnouncementAction(
    val text: String = "",
    val url: String = ""
)
