package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveChannel

// Comută canalul rândului între favorite.
internal class ChannelPaneSelectAction(
    private val state: LiveListState,
    private val channel: LiveChannel,
) : () -> Unit {
    override fun invoke() = select()
    /**
     * A row click toggles the favourite by streamId; playback goes elsewhere.
     */
    fun select() = state.comutaFavorit(channel.streamId)
}
