/*
 * Holds one title's summary fields; isMovie defaults to false.
 */
package com.zaltavik

data class SeriesDetail(
    val id: Int, val title: String, val posterPath: String, val overview: String,
    val rating: Double, val totalSeasons: Int, val isMovie: Boolean = false
)
