/*
 * Country record whose name, code and flag default to empty strings, with a nullable languages
 * list.
 */
package com.zaltavik.data.model

data class IptvCountry(
    val name: String = "",
    val code: String = "",
    val languages: List<String>? = null,
    val flag: String = ""
)
