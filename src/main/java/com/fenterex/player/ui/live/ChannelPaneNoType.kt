/*
 * Content type is always null, but the read of items[i] still bounds-checks i.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveChannel

class ChannelPaneNoType(private val items: List<LiveChannel>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
