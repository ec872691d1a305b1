package com.zaltavik

/** The kinds of title the TMDB-style API serves. */
object TMDB {
    /**
     * MOVIE reads `ServerLinks/movie`; every other kind reads `ServerLinks/series`.
     */
    enum class MediaType { MOVIE, TV }
}
