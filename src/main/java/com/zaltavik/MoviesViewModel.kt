package com.zaltavik

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel

/** The movies home's rows, filled by the row loaders (`loadTrendingMovies`, `loadGenreMovies`, ...). */
class MoviesViewModel : ViewModel() {
    val trending = mutableStateListOf<Movie>()
    val newReleases = mutableStateListOf<Movie>()
    val topRated = mutableStateListOf<Movie>()
    val bollywood = mutableStateListOf<Movie>()
    val korean = mutableStateListOf<Movie>()
    /** One list per genre row, keyed by TMDB genre id. */
    val genreLists: Map<Int, SnapshotStateList<Movie>> =
        movieGenreSections.associate { getSectionGenreId(it.first) to mutableStateListOf() }
}
