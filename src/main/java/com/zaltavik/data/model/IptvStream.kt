/*
 * Immutable stream entry; only url is non-nullable and defaults to empty when not supplied.
 */
package com.zaltavik.data.model

import com.google.gson.annotations.SerializedName

data class IptvStream(
    val channel: String? = null,
    val feed: String? = null,
    val title: String? = null,
    val url: String = "",
    val referrer: String? = null,
    @SerializedName("user_agent") val userAgent: String? = null,
    val quality: String? = null
)
