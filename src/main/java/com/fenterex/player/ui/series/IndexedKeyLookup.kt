/*
 * Index-only key lookup that passes both i and items[i] to key.
 */
package com.fenterex.player.ui.series

private class IndexedKeyLookup(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
