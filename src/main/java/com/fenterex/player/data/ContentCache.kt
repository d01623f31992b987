package com.fenterex.player.data

import android.content.Context
import java.io.File

/**
 * Cache simplu pe disk pentru JSON-ul de continut (categorii + canale/filme).
 * Raspunsurile sunt refolosite pana devin mai vechi decat limita ceruta la citire.
 */
class ContentCache(context: Context) {

    private val dir: File = File(context.applicationContext.filesDir, "cache").apply {
        if (!exists()) mkdirs()
    }

    /** Citeste un fisier si intoarce null daca lipseste, e mai vechi decat maxAgeMs sau nu poate fi citit. */
    fun read(name: String, maxAgeMs: Long): String? {
        val f = File(dir, name)
        if (!f.exists()) return null
        // If the clock is set back, the age becomes negative, so the file still counts as fresh.
        val age = System.currentTimeMillis() - f.lastModified()
        if (age > maxAgeMs) return null
        return try { f.readText() } catch (_: Exception) { null }
    }

    /** Momentul ultimei scrieri a unui fisier, in ms (0 daca nu exista). */
    fun ageOf(name: String): Long {
        val f = File(dir, name)
        return if (f.exists()) f.lastModified() else 0L  // lastModified e in ms (absolut)
    }

    /** Scrie continutul. Ignora erorile (cache-ul e best-effort). */
    fun write(name: String, content: String) {
        // Overwriting also refreshes lastModified, which restarts the age that read checks.
        try { File(dir, name).writeText(content) } catch (_: Exception) {}
    }

    fun clear() {
        // Only files directly inside the cache folder are deleted, and listFiles returns null if
        // the folder is missing.
        try { dir.listFiles()?.forEach { it.delete() } } catch (_: Exception) {}
    }

    companion object {
        /** Varsta maxima obisnuita a cache-ului: 12 ore. */
        const val MAX_AGE_MS = 12 * 60 * 60 * 1000L

        const val LIVE_CATEGORIES = "live_categories.json"
        const val VOD_CATEGORIES  = "vod_categories.json"
        const val SERIES_CATEGORIES = "series_categories.json"
        const val LIVE_CHANNELS   = "live_channels.json"
        const val VOD_MOVIES      = "vod_movies.json"
        const val SERIES_LIST     = "series_list.json"
    }
}
