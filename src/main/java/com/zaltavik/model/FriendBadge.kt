/*
 * Describes one badge by id, name, icon and a color string.
 */
package com.zaltavik.model

data class FriendBadge(
    val id: String = "",
    val name: String = "",
    val color: String = "#E040FB",
    val icon: String = ""
)
