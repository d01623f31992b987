/*
 * Content-type lookup by index that returns null for every index.
 */
package com.fenterex.player.ui.series

class IndexedNoContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
