/*
 * Suspends to fetch the overview by movie id, writing fallback text when null.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

suspend fun loadMovieOverview(movie: Movie, movieOverview: MutableState<String>) {
  val overview = MovieRepository.fetchMovieOverview(movie.id)
  movieOverview.value = overview ?: "No description available."
}
