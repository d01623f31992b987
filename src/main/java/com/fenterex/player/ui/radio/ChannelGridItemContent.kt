/*
 * Draws one channel of a lazy grid as a station tile; a click passes the visible list and the
 * tile's own index to onPlay.
 */
package com.fenterex.player.ui.radio

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.fenterex.player.data.LiveChannel

private class ChannelGridItemContent(
    private val items: List<*>,
    private val onPlay: (List<LiveChannel>, Int) -> Unit,
    private val visible: List<LiveChannel>,
    private val primulPost: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val ch = items[index] as LiveChannel
        // Only the tile at index 0 gets the focus requester.
        StationTile(
            channel = ch,
            onClick = { onPlay(visible, index) },
            requester = if (index == 0) primulPost else null,
        )
    }
}
