package com.fenterex.player.ui.player

import com.fenterex.player.data.LiveChannel

/**
 * Cheia itemului de pe poziția dată, calculată din canalul de pe acea poziție.
 */
internal class ChannelOverlayKey(
    private val items: List<LiveChannel>,
    private val key: ((Int, LiveChannel) -> Any),
) : Function1<Int, Any> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
