/*
 * Immutable channel record holding its IptvStream list; viewerCount, isHot and isTrending default
 * to zero and false unless passed.
 */
package com.zaltavik.data.model

data class LiveChannel(
    val id: String,
    val name: String,
    val countryCode: String,
    val countryName: String?,
    val countryFlag: String?,
    val categories: List<String>,
    val logoUrl: String?,
    val streams: List<IptvStream>,
    val website: String?,
    val bestQuality: String?,
    val viewerCount: Int = 0,
    val isHot: Boolean = false,
    val isTrending: Boolean = false
)
