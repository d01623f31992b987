/*
 * Turns a key function of index and item into a lookup by index alone.
 */
package com.fenterex.player.ui.radio

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
