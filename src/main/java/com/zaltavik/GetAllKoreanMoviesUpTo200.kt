/*
 * Returns one page of Korean movies from MovieRepository, unchanged.
 */
package com.zaltavik

suspend fun getAllKoreanMoviesUpTo200(page: Int): List<Movie> {
    return MovieRepository.getKoreanMovies(page)
}
