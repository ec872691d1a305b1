/*
 * Pairs a plain Bollywood page with the trending Hollywood page, merged by alternateMovies.
 */
package com.zaltavik

suspend fun getAllTrendingMoviesUpTo200(page: Int): List<Movie> {
    val bolly = MovieRepository.getBollywoodMovies(page)
    val holly = MovieRepository.getTrendingMoviesHollywood(page)
    return MovieRepository.alternateMovies(bolly, holly)
}
