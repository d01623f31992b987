/*
 * Adapts a key function of an item to take a list index instead.
 */
package com.fenterex.player.ui.series

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
