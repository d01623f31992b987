/*
 * Maps a list index to a key built from index and item.
 */
package com.fenterex.player.ui.vod

internal class IndexedItemKeys(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
