/*
 * Index-based key lookup that applies key to items[i]; out-of-range i throws.
 */
package com.fenterex.player.ui.series

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
