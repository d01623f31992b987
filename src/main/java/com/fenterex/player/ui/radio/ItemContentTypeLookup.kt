/*
 * Looks up an item by index and returns the content type computed from it.
 */
package com.fenterex.player.ui.radio

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
