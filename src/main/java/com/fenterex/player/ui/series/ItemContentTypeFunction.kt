/*
 * Returns the content type that contentType gives for the item at an index.
 */
package com.fenterex.player.ui.series

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
