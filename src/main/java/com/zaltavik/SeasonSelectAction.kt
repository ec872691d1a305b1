/*
 * Zero-argument callback that reports its fixed season number to onSeasonChange.
 */
package com.zaltavik

class SeasonSelectAction(
    private val onSeasonChange: (Int) -> Unit,
    private val season: Int
) : () -> Unit {
    override fun invoke() {
        onSeasonChange(season)
    }
}
