/*
 * Pairs a plain Bollywood page with the top-rated Hollywood page, merged by alternateMovies.
 */
package com.zaltavik

suspend fun getAllTopRatedMoviesUpTo200(page: Int): List<Movie> {
    val bolly = MovieRepository.getBollywoodMovies(page)
    val holly = MovieRepository.getTopRatedMoviesHollywood(page)
    return MovieRepository.alternateMovies(bolly, holly)
}
