/*
 * Adapts a per-category content-type function to an index-based lookup over items.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

class CategoryPaneTypeAt(private val contentType: (LiveCategory) -> Any?, private val items: List<LiveCategory>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
