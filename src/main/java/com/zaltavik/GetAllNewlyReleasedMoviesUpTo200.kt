/*
 * Pairs a plain Bollywood page with the newly released Hollywood page, merged by alternateMovies.
 */
package com.zaltavik

suspend fun getAllNewlyReleasedMoviesUpTo200(page: Int): List<Movie> {
    val bolly = MovieRepository.getBollywoodMovies(page)
    val holly = MovieRepository.getNewlyReleasedMoviesHollywood(page)
    return MovieRepository.alternateMovies(bolly, holly)
}
