package com.zaltavik

import androidx.compose.ui.graphics.Color

/** The movies home's genre rows in order, with their titles (also the see-all grid's titles). */
val movieGenreSections = listOf(
    SectionType.ACTION to "Action", SectionType.COMEDY to "Comedy", SectionType.DRAMA to "Drama",
    SectionType.HORROR to "Horror", SectionType.ROMANCE to "Romance", SectionType.SCIFI to "Sci-Fi",
    SectionType.THRILLER to "Thriller", SectionType.DOCUMENTARY to "Documentary",
    SectionType.ANIMATION to "Animation", SectionType.FAMILY to "Family", SectionType.MYSTERY to "Mystery",
    SectionType.ADVENTURE to "Adventure", SectionType.CRIME to "Crime", SectionType.HISTORY to "History",
    SectionType.MUSIC to "Music"
)

/** TMDB movie genre id of a genre section; 0 for the sections that are not a genre. */
fun getSectionGenreId(sectionType: SectionType): Int = when (sectionType) {
    SectionType.ACTION -> 28
    SectionType.COMEDY -> 35
    SectionType.DRAMA -> 18
    SectionType.HORROR -> 27
    SectionType.ROMANCE -> 10749
    SectionType.SCIFI -> 878
    SectionType.THRILLER -> 53
    SectionType.DOCUMENTARY -> 99
    SectionType.ANIMATION -> 16
    SectionType.FAMILY -> 10751
    SectionType.MYSTERY -> 9648
    SectionType.ADVENTURE -> 12
    SectionType.CRIME -> 80
    SectionType.HISTORY -> 36
    SectionType.MUSIC -> 10402
    else -> 0
}

/** Accent colour of a TMDB genre id. */
fun getGenreColor(genreId: Int): Color = when (genreId) {
    28 -> Color(0xFFFF4D4D)
    35 -> Color(0xFFFFC93C)
    18 -> Color(0xFF7C83FD)
    27 -> Color(0xFF8B0000)
    10749 -> Color(0xFFFF6B9D)
    878 -> Color(0xFF00D4FF)
    53 -> Color(0xFF9B59B6)
    99 -> Color(0xFF2ECC71)
    16 -> Color(0xFFFF9F43)
    10751 -> Color(0xFF54A0FF)
    9648 -> Color(0xFF5F27CD)
    12 -> Color(0xFF10AC84)
    80 -> Color(0xFFEE5253)
    36 -> Color(0xFFC8A165)
    10402 -> Color(0xFFF368E0)
    else -> Color(0xFF6366F1)
}
