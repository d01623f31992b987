/*
 * Maps a list index to the content type of the category there.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

class CategoryStripTypeAt(private val contentType: (LiveCategory) -> Any?, private val items: List<LiveCategory>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
