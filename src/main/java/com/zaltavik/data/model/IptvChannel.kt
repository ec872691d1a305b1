/*
 * Channel record for Gson, where @SerializedName maps the JSON keys alt_names, is_nsfw and
 * replaced_by onto camelCase properties.
 */
package com.zaltavik.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which also gives a no-argument constructor; non-null fields start
 * as empty strings or false.
 */
data class IptvChannel(
    val id: String = "",
    val name: String = "",
    @SerializedName("alt_names") val altNames: List<String>? = null,
    val network: String? = null,
    val owners: List<String>? = null,
    val country: String = "",
    val categories: List<String>? = null,
    @SerializedName("is_nsfw") val isNsfw: Boolean = false,
    val launched: String? = null,
    val closed: String? = null,
    @SerializedName("replaced_by") val replacedBy: String? = null,
    val website: String? = null
)
