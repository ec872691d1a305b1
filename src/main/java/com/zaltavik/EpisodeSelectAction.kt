/*
 * Zero-argument callback passing the held episode's number to onEpisodeChange.
 */
package com.zaltavik

class EpisodeSelectAction(
    private val onEpisodeChange: (Int) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() {
        onEpisodeChange(episode.episodeNumber)
    }
}
