package com.fenterex.player.ui.vod

// Gives every item a null content type.
internal object NoContentType : (Any?) -> Any? {
    /**
     * Returns null for every argument, so the item itself is never read.
     */
    override fun invoke(t: Any?): Any? = null
}
