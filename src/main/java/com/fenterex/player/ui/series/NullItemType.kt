/*
 * Returns a null type for every index.
 */
package com.fenterex.player.ui.series

private class NullItemType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Reading the item still throws for an out-of-range index.
        items[i]
        return null
    }
}
