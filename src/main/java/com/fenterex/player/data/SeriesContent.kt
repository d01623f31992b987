package com.fenterex.player.data

/** Intregul rezultat al unei incarcari: categorii + seriale. */
data class SeriesContent(
    val categories: List<SeriesCategory>,
    val series: List<Series>,
    val fetchedAt: Long,
)
