/*
 * Looks up an item by index and returns the key computed from it.
 */
package com.fenterex.player.ui.radio

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
