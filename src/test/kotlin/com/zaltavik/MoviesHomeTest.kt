package com.zaltavik

import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.TmdbStandIn

@RunWith(RobolectricTestRunner::class)
class MoviesHomeTest {
    @Before fun setUp() {
        TestSupport.resetBackend()
        TmdbStandIn.start()
    }

    @After fun tearDown() = TmdbStandIn.stop()

    @Test fun seeAllListsInterleaveBollywoodAndHollywoodAndPageOnToAllTitles() = runBlocking {
        val bolly = MovieRepository.getBollywoodMovies(1).map { it.id }
        val holly = (1..2).flatMap { MovieRepository.getTrendingMoviesHollywood(it) }.map { it.id }
        val page1 = getAllTrendingMoviesUpTo200(1).map { it.id }
        assertEquals(bolly.zip(holly).flatMap { listOf(it.first, it.second) }, page1.take(2 * bolly.size))
        val all = getMixedMoviesUpTo200 { getAllTrendingMoviesUpTo200(it) }.map { it.id }
        assertEquals((bolly + holly).toSet(), all.toSet())
        assertEquals(all.size, all.toSet().size)
        assertTrue(holly.size > 20)
    }

    @Test fun mixedPagingStopsAt200() = runBlocking {
        val pages = mutableListOf<Int>()
        val all = getMixedMoviesUpTo200 { page -> pages += page; List(30) { Movie(page * 100 + it, "T", "") } }
        assertEquals(200, all.size)
        assertEquals(7, pages.size)
    }

    @Test fun genreSectionsUseTmdbMovieGenreIds() {
        val genres = JSONObject(File("stubs/standin/tmdb-catalogue.json").readText()).getJSONArray("movie_genres")
        val names = (0 until genres.length()).associate { genres.getJSONObject(it).let { g -> g.getInt("id") to g.getString("name") } }
        movieGenreSections.forEach { (type, title) ->
            assertEquals(title, names[getSectionGenreId(type)]?.replace("Science Fiction", "Sci-Fi"))
        }
    }
}
