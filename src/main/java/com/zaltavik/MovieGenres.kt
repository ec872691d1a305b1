package com.zaltavik

import androidx.compose.ui.graphics.Color
import com.zaltavik.ui.theme.StreamifyColors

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
    // These ids must stay in step with getGenreColor. Changing one here without the other gives
    // the genre the default Primary colour.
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

/** Accent colour of a TMDB movie genre id (the category colours of [StreamifyColors]). */
fun getGenreColor(genreId: Int): Color = when (genreId) {
    // Each id here matches a section in getSectionGenreId. Any other id, including 0, falls
    // through to Primary.
    28 -> StreamifyColors.Action
    35 -> StreamifyColors.Comedy
    18 -> StreamifyColors.Drama
    27 -> StreamifyColors.Horror
    10749 -> StreamifyColors.Romance
    878 -> StreamifyColors.SciFi
    53 -> StreamifyColors.Thriller
    99 -> StreamifyColors.Documentary
    16 -> StreamifyColors.Animation
    10751 -> StreamifyColors.Family
    9648 -> StreamifyColors.Mystery
    12 -> StreamifyColors.Adventure
    80 -> StreamifyColors.Crime
    36 -> StreamifyColors.History
    10402 -> StreamifyColors.Music
    else -> StreamifyColors.Primary
}
