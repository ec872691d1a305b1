/*
 * Bundles one series' detail, trailer key, cast, similar items and seasons.
 */
package com.zaltavik

data class CompleteSeriesData(
    val seriesDetail: SeriesDetail,
    val trailerKey: String,
    val cast: List<Actor>,
    val similarSeries: List<Movie>,
    val seasons: List<Season>
)
