package com.fenterex.player.ui.player

import com.fenterex.player.data.LiveChannel

/**
 * Tipul de conținut al itemurilor din listă: mereu null.
 */
internal class ChannelOverlayContentType(private val items: List<LiveChannel>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // This lookup only checks the index bound; all items share a null content type.
        items[index]
        return null
    }
}
