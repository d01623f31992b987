package com.fenterex.player.data

/** Un serial. `lastModified` e momentul ultimei modificari. */
data class Series(
    val seriesId: Int,
    val name: String,
    val coverUrl: String,
    val categoryId: String,
    val isAdult: Boolean = false,
    val rating: Double,
    val lastModified: Long,
)
