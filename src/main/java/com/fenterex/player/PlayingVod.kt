package com.fenterex.player

import com.fenterex.player.ui.player.PlayItem

/** Lista VOD în redare, indexul elementului curent și poziția de start. */
internal data class PlayingVod(
    val items: List<PlayItem>,
    val index: Int,
    val startAtMs: Long = 0L
)
