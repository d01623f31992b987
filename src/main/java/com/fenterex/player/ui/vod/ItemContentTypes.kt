/*
 * Gives each index the content type computed from its list item.
 */
package com.fenterex.player.ui.vod

internal class ItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
