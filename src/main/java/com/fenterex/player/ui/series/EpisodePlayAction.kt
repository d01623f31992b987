/*
 * Click callback that plays an episode from allEpisodes, found by matching its id.
 */
package com.fenterex.player.ui.series

import com.fenterex.player.data.Episode

internal class EpisodePlayAction(
    private val allEpisodes: List<Episode>,
    private val onPlay: (List<Episode>, Int) -> Unit,
    private val ep: Episode,
) : Function0<Unit> {
    override fun invoke() {
        val index = allEpisodes.indexOfFirst { it.id == ep.id }
        // When no episode in allEpisodes has a matching id, indexOfFirst returns -1 and onPlay is
        // not called.
        if (index >= 0) onPlay(allEpisodes, index)
    }
}
