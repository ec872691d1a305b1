/*
 * Returns one page of Bollywood movies from MovieRepository, unchanged.
 */
package com.zaltavik

suspend fun getAllBollywoodMoviesUpTo200(page: Int): List<Movie> {
    return MovieRepository.getBollywoodMovies(page)
}
