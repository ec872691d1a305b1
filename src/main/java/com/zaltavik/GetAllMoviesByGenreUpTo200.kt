/*
 * Fetches one genre page from Bollywood, then from Hollywood, and merges both with
 * alternateMovies.
 */
package com.zaltavik

suspend fun getAllMoviesByGenreUpTo200(genreId: Int, page: Int): List<Movie> {
    val bolly = MovieRepository.getBollywoodMoviesByGenre(genreId, page)
    val holly = MovieRepository.getMoviesByGenreHollywood(genreId, page)
    return MovieRepository.alternateMovies(bolly, holly)
}
