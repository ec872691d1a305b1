/*
 * Holds one episode's id, title, overview, still image path and number.
 */
package com.zaltavik

data class Episode(
    val id: Int,
    val title: String,
    val overview: String,
    val stillPath: String,
    val episodeNumber: Int
)
