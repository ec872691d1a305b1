/*
 * Blocklist entry whose channel defaults to an empty string, while reason and ref may be null.
 */
package com.zaltavik.data.model

data class IptvBlocklistItem(
    val channel: String = "",
    val reason: String? = null,
    val ref: String? = null
)
