package com.fenterex.player.ui.vod

// Gives every item a null value.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every argument, so the item itself is never read.
     */
    override fun invoke(t: Any?): Any? = null
}
