/*
 * Loads series categories and the series list for the logged-in account, trying the in-memory copy
 * first, then a disk cache no older than 12 hours, then a fresh download. A successful download is
 * written to disk and kept in seriesContent. If the download fails, a cached pair of any age is
 * used, otherwise the download's exception is returned.
 */
package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvroRepository.loadSeries(forceRefresh: Boolean): Result<SeriesContent> = withContext(Dispatchers.IO) {
    // forceRefresh skips the memory copy and the fresh cache, but a failed download can still fall
    // back to stale cache.
    if (!forceRefresh) seriesContent?.let { return@withContext Result.success(it) }
    val dns = prefs.lastDnsUrl
    val user = prefs.username
    val pass = prefs.password
    if (dns.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) {
        return@withContext Result.failure(IllegalStateException("Nu ești conectat."))
    }

    // Cache valid (≤12 h) → fără descărcare.
    if (!forceRefresh) {
        // MAX_AGE_MS is 12 h. Categories and the series list are used only together.
        val catJson = cache.read(ContentCache.SERIES_CATEGORIES, ContentCache.MAX_AGE_MS)
        val serJson = cache.read(ContentCache.SERIES_LIST, ContentCache.MAX_AGE_MS)
        if (catJson != null && serJson != null) {
            runCatching { parseCachedSeries(catJson, serJson) }.getOrNull()
                ?.let { seriesContent = it; return@withContext Result.success(it) }
        }
    }
    // Descarcă fresh; la eroare, dacă există CACHE chiar expirat → fallback.
    try {
        val categories = xtream.seriesCategories(dns, user, pass)
        // Both requests finish before either cache file is written, so a failed fetch leaves the
        // previous cache pair untouched.
        val series = xtream.seriesList(dns, user, pass)
        cache.write(ContentCache.SERIES_CATEGORIES, encodeSeriesCategories(categories))
        cache.write(ContentCache.SERIES_LIST, encodeSeries(series))
        val content = SeriesContent(categories, series, System.currentTimeMillis())
        seriesContent = content
        Result.success(content)
    } catch (e: Exception) {
        Log.w(TAG, "Descarcarea serialelor a esuat: ${e.message}")
        // Long.MAX_VALUE as maximum age accepts a cache file of any age.
        val catJson = cache.read(ContentCache.SERIES_CATEGORIES, Long.MAX_VALUE)
        val serJson = cache.read(ContentCache.SERIES_LIST, Long.MAX_VALUE)
        if (catJson != null && serJson != null) {
            runCatching { parseCachedSeries(catJson, serJson) }.getOrNull()
                ?.let { seriesContent = it; return@withContext Result.success(it) }
        }
        // Reached only when the download failed and no parsable cached pair exists.
        Result.failure(e)
    }
}
