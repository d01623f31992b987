package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TvroRepository.loadVod(forceRefresh: Boolean): Result<VodContent> = withContext(Dispatchers.IO) {
    // The in-memory copy is returned before the credential check, so it is served even after
    // logout unless forceRefresh is set.
    if (!forceRefresh) vodContent?.let { return@withContext Result.success(it) }

    val dns = prefs.lastDnsUrl
    val user = prefs.username
    val pass = prefs.password
    if (dns.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) {
        return@withContext Result.failure(IllegalStateException("Nu ești conectat."))
    }

    // Cache-ul de 12 ore e folosit doar când nu se cere reîmprospătare.
    if (!forceRefresh) {
        // 43200000 ms is 12 hours.
        val cats = cache.read("vod_categories.json", 43200000L)
        val movies = cache.read("vod_movies.json", 43200000L)
        if (cats != null && movies != null) {
            // Both files must be present and parse together; a parse error counts as a miss and
            // falls through to the network.
            runCatching { parseCachedVod(cats, movies) }.getOrNull()?.let {
                vodContent = it
                return@withContext Result.success(it)
            }
        }
    }

    try {
        val cats = xtream.vodCategories(dns, user, pass)
        val movies = xtream.vodStreams(dns, user, pass)
        // A throwing cache write ends in the catch branch like a download failure.
        cache.write("vod_categories.json", encodeVodCategories(cats))
        cache.write("vod_movies.json", encodeVodMovies(movies))
        val content = VodContent(cats, movies, System.currentTimeMillis())
        vodContent = content
        Result.success(content)
    } catch (e: Exception) {
        Log.w("TVRO", "Descarcarea filmelor a esuat: ${e.message}")
        // La eșec acceptăm cache-ul oricât de vechi.
        val cats = cache.read("vod_categories.json", Long.MAX_VALUE)
        val movies = cache.read("vod_movies.json", Long.MAX_VALUE)
        if (cats != null && movies != null) {
            runCatching { parseCachedVod(cats, movies) }.getOrNull()?.let {
                vodContent = it
                return@withContext Result.success(it)
            }
        }
        Result.failure(e)
    }
}
