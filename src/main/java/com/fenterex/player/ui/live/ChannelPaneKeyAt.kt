/*
 * Maps an index to a key built from the index and its channel.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveChannel

class ChannelPaneKeyAt(private val key: (Int, LiveChannel) -> Any, private val items: List<LiveChannel>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
