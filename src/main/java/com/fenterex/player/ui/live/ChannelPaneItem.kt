/*
 * Renders one channel row for index i of items, with its favourite mark taken from
 * stare.favorites, a remembered star action that toggles that channel, and a remembered play
 * action.
 */
package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.fenterex.player.data.LiveChannel
import com.fenterex.player.ui.tv.Densitate

class ChannelPaneItem(
    private val items: List<LiveChannel>,
    private val stare: LiveListState,
    private val densitate: Densitate,
    private val onPlay: (List<LiveChannel>, Int) -> Unit,
    private val vizibile: List<LiveChannel>,
    private val primulCanal: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                        val channel = items[i]
                        // onPlay receives the whole vizibile list with the index i taken from
                        // items, and the play action is rebuilt whenever onPlay, vizibile or i
                        // changes.
                        ChannelRow(
                            channel = channel,
                            isFavorite = channel.streamId in stare.favorites,
                            densitate = densitate,
                            onToggleFavorite = remember(stare, channel) { ChannelPaneFavoriteAction(stare, channel) },
                            onPlay = remember(onPlay, vizibile, i) { ChannelPanePlayAction(onPlay, vizibile, i) },
                            // Doar primul canal primește cererea de focus.
                            focusRequester = if (i == 0) primulCanal else null,
                        )
    }
}
