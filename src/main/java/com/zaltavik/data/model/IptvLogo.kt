/*
 * Immutable logo record; width and height are typed Any?, so readers must check their runtime
 * type.
 */
package com.zaltavik.data.model

data class IptvLogo(
    val channel: String = "",
    val feed: String? = null,
    val tags: List<String>? = null,
    val width: Any? = null,
    val height: Any? = null,
    val format: String? = null,
    val url: String = ""
)
