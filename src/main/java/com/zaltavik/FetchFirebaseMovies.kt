/*
 * Reads a Firebase node once and builds full Movie objects from its children, looking up each
 * child's id through MovieRepository one at a time.
 */
package com.zaltavik

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

suspend fun fetchFirebaseMovies(ref: DatabaseReference): List<Movie> {
    val snapshot = ref.get().await()
    val movieList = mutableListOf<Movie>()
    for (child in snapshot.children) {
        // Children with no integer id are skipped.
        val id = child.child("id").getValue(Int::class.java) ?: continue
        // Entries without an "isMovie" flag are treated as movies
        val isMovie = child.child("isMovie").getValue(Boolean::class.java) ?: true
        if (isMovie) {
            val movie = MovieRepository.fetchMovieDetails(id)
            // Ids whose details come back null are dropped.
            if (movie != null) movieList.add(movie)
        }
    }
    return movieList
}
