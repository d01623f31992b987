package com.fenterex.player.data

/**
 * Top-level const, inlined at compile time wherever it is used.
 */
const val PANEL_BASE_URL = "https://streams.example"

/** Contul Xtream; `expiresAt` în secunde epoch (null = fără expirare), `dnsId` = serverul din panou. */
data class XtreamAccount(
    val username: String,
    val status: String,
    val expiresAt: Long?,
    val isTrial: Boolean,
    val activeConnections: Int,
    val maxConnections: Int,
    val serverUrl: String,
    val dnsId: Int = 0,
)

/** Categorii: Live, Filme, Seriale. */
data class LiveCategory(val id: String, val name: String)
data class VodCategory(val id: String, val name: String)
data class SeriesCategory(val id: String, val name: String)

/** Un film. `added` e momentul adăugării pe server. */
data class VodMovie(
    val streamId: Int,
    val name: String,
    val posterUrl: String,
    val categoryId: String,
    val isAdult: Boolean,
    val container: String,
    val rating: Double,
    val added: Long,
)

/** Intregul rezultat al unei incarcari: categorii + filme. */
data class VodContent(
    val categories: List<VodCategory>,
    val movies: List<VodMovie>,
    val fetchedAt: Long,
)
