package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvroRepository.loadSeries(forceRefresh: Boolean): Result<SeriesContent> = withContext(Dispatchers.IO) {
    // Every successful path below stores seriesContent, so the next non-forced call returns from
    // memory.
    if (!forceRefresh) seriesContent?.let { return@withContext Result.success(it) }
    val dns = prefs.lastDnsUrl
    val user = prefs.username
    val pass = prefs.password
    if (dns.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) {
        return@withContext Result.failure(IllegalStateException("Nu ești conectat."))
    }

    // Cache valid (≤12 h) → fără descărcare.
    if (!forceRefresh) {
        // 43_200_000 ms is 12 h. Categories and the series list are used only together.
        val catJson = cache.read("series_categories.json", 43_200_000L)
        val serJson = cache.read("series_list.json", 43_200_000L)
        if (catJson != null && serJson != null) {
            // An unparsable cache gives null and falls through to the download.
            runCatching { parseCachedSeries(catJson, serJson) }.getOrNull()
                ?.let { seriesContent = it; return@withContext Result.success(it) }
        }
    }
    // Descarcă fresh; la eroare, dacă există CACHE chiar expirat → fallback.
    try {
        val categories = xtream.seriesCategories(dns, user, pass)
        val series = xtream.seriesList(dns, user, pass)
        cache.write("series_categories.json", encodeSeriesCategories(categories))
        cache.write("series_list.json", encodeSeries(series))
        val content = SeriesContent(categories, series, System.currentTimeMillis())
        // Set only after both cache writes succeed; a write failure goes to the catch.
        seriesContent = content
        Result.success(content)
    } catch (e: Exception) {
        Log.w("TVRO", "Descarcarea serialelor a esuat: ${e.message}")
        // Any age is accepted here: stale data is preferred over an error.
        val catJson = cache.read("series_categories.json", Long.MAX_VALUE)
        val serJson = cache.read("series_list.json", Long.MAX_VALUE)
        if (catJson != null && serJson != null) {
            runCatching { parseCachedSeries(catJson, serJson) }.getOrNull()
                ?.let { seriesContent = it; return@withContext Result.success(it) }
        }
        Result.failure(e)
    }
}
