/*
 * Adapts a key function of (index, item) to take only an index.
 */
package com.fenterex.player.ui.series

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(i, items[i])
}
