package com.fenterex.player.ui.vod

internal class IndexedItemContentTypes(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index is still checked against the list even though no type is given.
        items[index]
        // Every item shares the same null content type.
        return null
    }
}
