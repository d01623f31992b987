/*
 * Turns a list index into the key computed from that item.
 */
package com.fenterex.player.ui.vod

private class ItemKeys(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
