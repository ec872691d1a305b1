/*
 * Holds one season's number, name, overview text, poster path and episode count.
 */
package com.zaltavik

data class Season(
    val seasonNumber: Int,
    val name: String,
    val overview: String,
    val posterPath: String,
    val episodeCount: Int
)
