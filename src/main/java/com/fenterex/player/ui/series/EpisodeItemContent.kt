/*
 * Renders one episode row of a lazy list from a shared item list: the entry at the index is cast
 * to Episode, only index 0 gets primulEpisod, and the row gets a remembered EpisodePlayAction.
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.fenterex.player.data.Episode

class EpisodeItemContent(
    private val items: List<Any?>,
    private val primulEpisod: FocusRequester?,
    private val allEpisodes: List<Episode>,
    private val onPlay: (List<Episode>, Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the entry at this index is not an Episode.
        val ep = items[index] as Episode
        val focusReq = if (index == 0) primulEpisod else null
        // Reuse the cached play callback unless its inputs changed
        val onPlayEp = remember(allEpisodes, ep, onPlay) { EpisodePlayAction(allEpisodes, onPlay, ep) }
        EpisodeRow(ep, onPlayEp, focusReq)
    }
}
