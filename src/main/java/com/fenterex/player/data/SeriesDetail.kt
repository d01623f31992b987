package com.fenterex.player.data

/** Detaliul unui serial: info agregat + sezoanele. */
data class SeriesDetail(
    val plot: String,
    val cast: String,
    val director: String,
    val genre: String,
    val releaseDate: String,
    val rating: Double,
    val coverUrl: String,
    val seasons: List<Season>,
)
