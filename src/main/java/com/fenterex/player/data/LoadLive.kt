package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lista TV: din memorie / cache (max 12 h) sau descărcată; la eroare, cache-ul expirat ca rezervă. */
internal suspend fun TvroRepository.loadLive(forceRefresh: Boolean): Result<LiveContent> = withContext(Dispatchers.IO) {
    // The in-memory copy is returned before the credential check, so only a forced refresh
    // requires being logged in.
    if (!forceRefresh) liveContent?.let { return@withContext Result.success(it) }
    val dns = prefs.lastDnsUrl
    val user = prefs.username
    val pass = prefs.password
    if (dns.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) {
        return@withContext Result.failure(IllegalStateException("Nu ești conectat."))
    }

    // Cache valid (≤12 h) → nu lovim DNS-ul.
    if (!forceRefresh) {
        // MAX_AGE_MS is 12 h. Both files must be readable, or neither
        // is used.
        val catJson = cache.read(ContentCache.LIVE_CATEGORIES, ContentCache.MAX_AGE_MS)
        val chJson = cache.read(ContentCache.LIVE_CHANNELS, ContentCache.MAX_AGE_MS)
        if (catJson != null && chJson != null) {
            // A corrupt cache becomes null here and falls through to a download instead of
            // failing.
            runCatching { parseCached(catJson, chJson) }.getOrNull()
                ?.let { return@withContext Result.success(imparte(it)) }
        }
    }
    // Descarcă fresh; la eroare, dacă există CACHE chiar expirat → îl folosim ca fallback.
    try {
        val categories = xtream.liveCategories(dns, user, pass)
        val channels = xtream.liveStreams(dns, user, pass)
        cache.write(ContentCache.LIVE_CATEGORIES, encodeCategories(categories))
        cache.write(ContentCache.LIVE_CHANNELS, encodeChannels(channels))
        Result.success(imparte(LiveContent(categories, channels, System.currentTimeMillis())))
    } catch (e: Exception) {
        Log.w(TAG, "Descarcarea listei a esuat: ${e.message}")
        // Long.MAX_VALUE accepts a cache of any age. A failed cache write above also lands here.
        val catJson = cache.read(ContentCache.LIVE_CATEGORIES, Long.MAX_VALUE)
        val chJson = cache.read(ContentCache.LIVE_CHANNELS, Long.MAX_VALUE)
        if (catJson != null && chJson != null) {
            runCatching { parseCached(catJson, chJson) }.getOrNull()
                ?.let { return@withContext Result.success(imparte(it)) }
        }
        // Reached only when the download failed and no parsable cache exists.
        Result.failure(e)
    }
}
