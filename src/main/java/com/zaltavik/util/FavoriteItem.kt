package com.zaltavik.util

// Data class for favorite movies/series
data class FavoriteItem(
    var id: Int = 0,
    var title: String = "",
    var posterPath: String = "",
    var isMovie: Boolean = true
)
