/*
 * Holds a series' aggregated info and seasons, and fetches it on the IO dispatcher from the saved
 * server address and login, returning null when any of the three is unset or the request throws.
 */
package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

/** Detalii serial — null fără conectare sau la eșec. */
suspend fun TvroRepository.seriesDetail(seriesId: Int): SeriesDetail? = withContext(Dispatchers.IO) {
    /**
     * Any unset value returns null before a request is made.
     */
    val dns = prefs.lastDnsUrl ?: return@withContext null
    val user = prefs.username ?: return@withContext null
    val pass = prefs.password ?: return@withContext null
    /**
     * Exceptions are logged and become null, matching the unconnected case.
     */
    try { xtream.seriesInfo(dns, user, pass, seriesId) }
    catch (e: Exception) { Log.w(TAG, "Detaliile serialului au esuat: ${e.message}"); null }
}
