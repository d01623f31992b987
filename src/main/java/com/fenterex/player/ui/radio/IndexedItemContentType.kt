package com.fenterex.player.ui.radio

private class IndexedItemContentType(
    private val items: List<*>,
) : (Int) -> Any? {
    // No content type is set; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index.
        items[index]
        return null
    }
}
