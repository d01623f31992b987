/*
 * Turns an item-based content-type function into an index-based one via items[i].
 */
package com.fenterex.player.ui.series

private class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
