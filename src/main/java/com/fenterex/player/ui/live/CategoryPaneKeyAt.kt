package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

// Cheia elementului de la poziția dată.
class CategoryPaneKeyAt(private val key: (LiveCategory) -> Any, private val items: List<LiveCategory>) : (Int) -> Any {
    /**
     * An index outside items throws; the key decides each row's identity.
     */
    override fun invoke(i: Int) = key(items[i])
}
