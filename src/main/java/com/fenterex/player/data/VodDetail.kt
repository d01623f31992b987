/*
 * Defines the movie detail record and fetches it on the IO dispatcher from the Xtream server,
 * using the stored server address and credentials.
 */
package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Detaliul unui film (get_vod_info). */
data class VodDetail(
    val plot: String,
    val cast: String,
    val director: String,
    val genre: String,
    val releaseDate: String,
    val duration: String,
    val rating: Double,
    val posterUrl: String,
)

/** Detalii film — null fără conectare sau la eșec. */
suspend fun TvroRepository.vodDetail(vodId: Int): VodDetail? = withContext(Dispatchers.IO) {
    /**
     * A missing stored value returns null without any request, but unlike loadVod, blank strings
     * are still sent.
     */
    val dns = prefs.lastDnsUrl ?: return@withContext null
    val user = prefs.username ?: return@withContext null
    val pass = prefs.password ?: return@withContext null
    try { xtream.vodInfo(dns, user, pass, vodId) }
    catch (e: Exception) { Log.w(TAG, "Detaliile filmului au esuat: ${e.message}"); null }
}
