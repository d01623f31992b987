/*
 * Loads the movie catalogue on the IO dispatcher by trying three sources in turn: the in-memory
 * vodContent, then the disk cache if it is younger than MAX_AGE_MS, then the Xtream server. A
 * successful download writes categories and movies to the cache and replaces vodContent. If the
 * download fails, the cache is used at any age. forceRefresh skips only the first two sources.
 */
package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TvroRepository.loadVod(forceRefresh: Boolean): Result<VodContent> = withContext(Dispatchers.IO) {
    if (!forceRefresh) vodContent?.let { return@withContext Result.success(it) }

    val dns = prefs.lastDnsUrl
    val user = prefs.username
    val pass = prefs.password
    // Missing credentials fail before any disk cache read, so only an in-memory copy can be
    // returned while logged out.
    if (dns.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) {
        return@withContext Result.failure(IllegalStateException("Nu ești conectat."))
    }

    // Cache-ul de 12 ore e folosit doar când nu se cere reîmprospătare.
    if (!forceRefresh) {
        val cats = cache.read(ContentCache.VOD_CATEGORIES, ContentCache.MAX_AGE_MS)
        val movies = cache.read(ContentCache.VOD_MOVIES, ContentCache.MAX_AGE_MS)
        // Both entries must exist, and a parse error is swallowed so the code falls through to the
        // network.
        if (cats != null && movies != null) {
            runCatching { parseCachedVod(cats, movies) }.getOrNull()?.let {
                vodContent = it
                return@withContext Result.success(it)
            }
        }
    }

    try {
        val cats = xtream.vodCategories(dns, user, pass)
        val movies = xtream.vodStreams(dns, user, pass)
        cache.write(ContentCache.VOD_CATEGORIES, encodeVodCategories(cats))
        cache.write(ContentCache.VOD_MOVIES, encodeVodMovies(movies))
        val content = VodContent(cats, movies, System.currentTimeMillis())
        vodContent = content
        Result.success(content)
    } catch (e: Exception) {
        Log.w(TAG, "Descarcarea filmelor a esuat: ${e.message}")
        // La eșec acceptăm cache-ul oricât de vechi.
        val cats = cache.read(ContentCache.VOD_CATEGORIES, Long.MAX_VALUE)
        val movies = cache.read(ContentCache.VOD_MOVIES, Long.MAX_VALUE)
        if (cats != null && movies != null) {
            runCatching { parseCachedVod(cats, movies) }.getOrNull()?.let {
                vodContent = it
                return@withContext Result.success(it)
            }
        }
        // The download exception is returned, not any cache parse error.
        Result.failure(e)
    }
}
