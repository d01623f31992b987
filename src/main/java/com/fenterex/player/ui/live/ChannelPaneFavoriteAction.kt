package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveChannel

// Comută canalul rândului între favorite.
internal class ChannelPaneFavoriteAction(
    private val state: LiveListState,
    private val channel: LiveChannel,
) : () -> Unit {
    override fun invoke() = toggle()
    /**
     * The star toggles the favourite by streamId; a click on the row itself plays the channel.
     */
    fun toggle() = state.comutaFavorit(channel.streamId)
}
