/*
 * Keeps local viewing history in one private preferences file. The continue-watching list is
 * stored as a JSON array of Items, and recent channel ids are stored as comma-separated text.
 * Every change reads the whole list, removes the matching entry, puts the new one first, trims to
 * a cap and writes it back with apply().
 */
package com.fenterex.player.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Istoricul local: continuarea vizionarii + canalele recente.
 */
class History(context: Context) {

    /**
     * An entry is identified by kind plus id. Progress is position over duration clamped to 0..1,
     * so 57 000 of 60 000 ms gives 0.95.
     */
    data class Item(
        val kind: String,
        val id: String,
        val title: String,
        val posterUrl: String,
        val container: String,
        val positionMs: Long,
        val durationMs: Long,
        val updatedAt: Long,
    ) {
        /** 0..1; 0 daca nu stim durata. */
        val progress: Float get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    }

    private val sp = context.applicationContext.getSharedPreferences("tvro_istoric", Context.MODE_PRIVATE)

    /* --- continuarea vizionarii --- */

    fun continueWatching(): List<Item> = parse(sp.getString(KEY_CONTINUE, null))

    /** Salveaza pozitia. */
    fun remember(item: Item) {
        // Returns before touching the list, so an older saved entry for the same title stays as it
        // was.
        if (item.positionMs < 60_000) return // sub un minut nu merita
        val list = continueWatching().toMutableList()
        list.removeAll { it.kind == item.kind && it.id == item.id }
        // vazut aproape pana la capat = nu il mai tinem in lista
        val finished = item.durationMs > 0 && item.progress >= 0.95f
        // Once progress reaches 0.95, e.g. 5 700 000 of 6 000 000 ms, the entry is dropped; with
        // unknown duration it is always kept.
        if (!finished) list.add(0, item)
        // Only the 20 newest entries are stored.
        salveaza(KEY_CONTINUE, list.take(20))
    }

    fun forget(kind: String, id: String) {
        val list = continueWatching().toMutableList()
        list.removeAll { it.kind == kind && it.id == id }
        salveaza(KEY_CONTINUE, list)
    }

    /**
     * Returns 0 when the title has no saved entry.
     */
    fun positionOf(kind: String, id: String): Long =
        continueWatching().firstOrNull { it.kind == kind && it.id == id }?.positionMs ?: 0L

    /* --- canale recente --- */

    fun recentChannels(): List<Int> =
        sp.getString(KEY_CHANNELS, null)?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()

    fun rememberChannel(streamId: Int) {
        val list = recentChannels().toMutableList()
        // Removes the id by value, so it moves to the front without a duplicate; only 12 are kept.
        list.remove(streamId)
        list.add(0, streamId)
        sp.edit().putString(KEY_CHANNELS, list.take(12).joinToString(",")).apply()
    }

    /**
     * Clears both lists, since they share this preferences file.
     */
    fun clear() = sp.edit().clear().apply()

    /* --- interior --- */

    private fun salveaza(cheie: String, lista: List<Item>) {
        val arr = JSONArray()
        lista.forEach { i ->
            arr.put(
                JSONObject()
                    .put("k", i.kind).put("i", i.id).put("t", i.title).put("p", i.posterUrl)
                    .put("x", i.container).put("pos", i.positionMs).put("dur", i.durationMs).put("at", i.updatedAt)
            )
        }
        sp.edit().putString(cheie, arr.toString()).apply()
    }

    private fun parse(text: String?): List<Item> {
        if (text.isNullOrBlank()) return emptyList()
        // Malformed text falls into the catch and yields an empty list.
        return try {
            val arr = JSONArray(text)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Missing fields become empty strings or 0, and container defaults to mp4.
                Item(
                    kind = o.optString("k"), id = o.optString("i"), title = o.optString("t"),
                    posterUrl = o.optString("p"), container = o.optString("x", "mp4"),
                    positionMs = o.optLong("pos"), durationMs = o.optLong("dur"), updatedAt = o.optLong("at"),
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private companion object {
        const val KEY_CONTINUE = "continue_watching"
        const val KEY_CHANNELS = "recent_channels"
    }
}
