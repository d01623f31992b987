/*
 * Maps a list index to the key of the category at that index.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

class CategoryStripKeyAt(private val key: (LiveCategory) -> Any, private val items: List<LiveCategory>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
