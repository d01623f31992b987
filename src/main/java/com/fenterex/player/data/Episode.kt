package com.fenterex.player.data

/** Episod dintr-un serial. */
data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val container: String,
    val duration: String,
    val plot: String,
    val imageUrl: String,
)
