/*
 * Category record whose id and name default to empty strings, with an optional nullable
 * description.
 */
package com.zaltavik.data.model

data class IptvCategory(
    val id: String = "",
    val name: String = "",
    val description: String? = null
)
