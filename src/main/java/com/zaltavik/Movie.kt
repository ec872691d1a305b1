/*
 * One title entry. Optional fields default to null, empty text or 0.0, and only isMovie is
 * mutable.
 */
package com.zaltavik

data class Movie(
    val id: Int,
    val title: String,
    val posterPath: String,
    val backdropPath: String? = null,
    val releaseDate: String? = null,
    val overview: String = "",
    val rating: Double = 0.0,
    var isMovie: Boolean = true
)
