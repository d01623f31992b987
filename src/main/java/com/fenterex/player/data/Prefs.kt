/*
 * Keeps the client's persistent state in a private SharedPreferences file named "tvro":
 * credentials, the last chosen DNS entry, a device id, favorites, seen announcements and UI
 * choices. Every accessor reads straight from the store on each call and writes with apply(), so
 * there is no in-memory copy to keep in sync. Lists are stored as comma-separated integer strings
 * and parsed again on every read, skipping entries that are not numbers.
 */
package com.fenterex.player.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** SharedPreferences pentru starea clientului. */
class Prefs(context: Context) {

    /**
     * The application context is used so this object does not hold on to whatever context was
     * passed in.
     */
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences("tvro", Context.MODE_PRIVATE)

    var username: String?
        get() = sp.getString(KEY_USER, null)
        set(v) = sp.edit().putString(KEY_USER, v).apply()

    var password: String?
        get() = sp.getString(KEY_PASS, null)
        set(v) = sp.edit().putString(KEY_PASS, v).apply()

    var lastDnsUrl: String?
        get() = sp.getString(KEY_DNS_URL, null)
        set(v) = sp.edit().putString(KEY_DNS_URL, v).apply()

    /**
     * Reads as 0 when no DNS id has been stored yet.
     */
    var lastDnsId: Int
        get() = sp.getInt(KEY_DNS_ID, 0)
        set(v) = sp.edit().putInt(KEY_DNS_ID, v).apply()

    // Identificator anonim stabil al dispozitivului (generat o dată, reutilizat)
    val deviceId: String
        get() {
            // Generated on the first read and stored, so later reads return the same value.
            val existing = sp.getString(KEY_DEVICE, null)
            if (existing != null) return existing
            // A random UUID with its four dashes removed, leaving 32 hex characters.
            val fresh = UUID.randomUUID().toString().replace("-", "")
            sp.edit().putString(KEY_DEVICE, fresh).apply()
            return fresh
        }

    // Favorite = stream_id-uri separate prin virgulă
    var favorites: List<Int>
        get() = sp.getString(KEY_FAVORITES, null)
            ?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()
        set(v) = sp.edit().putString(KEY_FAVORITES, v.joinToString(",")).apply()

    fun isFavorite(streamId: Int): Boolean = favorites.contains(streamId)

    /**
     * Works on a fresh copy of the stored list: remove() returns false when the id was absent, so
     * it is appended instead. For example, [3, 5] toggled with 5 gives [3], and toggled with 9
     * gives [3, 5, 9]. Returns the list just saved.
     */
    fun toggleFavorite(streamId: Int): List<Int> {
        val current = favorites.toMutableList()
        if (!current.remove(streamId)) current.add(streamId)
        favorites = current
        return current
    }

    // Anunțuri deja citite (id-uri separate prin virgulă)
    private var seenAnnouncementsRaw: String
        get() = sp.getString(KEY_SEEN_ANN, "") ?: ""
        set(v) = sp.edit().putString(KEY_SEEN_ANN, v).apply()

    /**
     * An empty store splits into one blank entry that parses to null, so no id matches.
     */
    fun isAnnouncementSeen(id: Int): Boolean =
        seenAnnouncementsRaw.split(',').any { it.trim().toIntOrNull() == id }

    fun markAnnouncementSeen(id: Int) {
        // Returning early keeps an id from being stored twice.
        if (isAnnouncementSeen(id)) return
        val current = seenAnnouncementsRaw.split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .toMutableList()
        // New ids go to the end, so takeLast keeps the most recent ones; adding a 101st id drops
        // the oldest.
        current.add(id)
        // Păstrăm doar ultimele 100
        seenAnnouncementsRaw = current.takeLast(100).joinToString(",")
    }

    /**
     * Counts only entries that parse as integers, so an empty store gives 0.
     */
    fun seenAnnouncementsCount(): Int =
        seenAnnouncementsRaw.split(',').count { it.trim().toIntOrNull() != null }

    // Resetează și ziua ultimului avertisment de expirare
    fun clearSeenAnnouncements() {
        seenAnnouncementsRaw = ""
        lastExpiryWarningDay = ""
    }

    var lastExpiryWarningDay: String
        get() = sp.getString(KEY_EXPIRY_DAY, "") ?: ""
        set(v) = sp.edit().putString(KEY_EXPIRY_DAY, v).apply()

    // Preferință sortare filme/seriale
    fun getVodSort(): String = sp.getString(KEY_VOD_SORT, "") ?: ""
    fun setVodSort(v: String) = sp.edit().putString(KEY_VOD_SORT, v).apply()

    fun getSeriesSort(): String = sp.getString(KEY_SERIES_SORT, "") ?: ""
    fun setSeriesSort(v: String) = sp.edit().putString(KEY_SERIES_SORT, v).apply()

    // Tema: "dark" (implicit)
    var themeMode: String
        get() = sp.getString(KEY_THEME, "dark") ?: "dark"
        set(v) = sp.edit().putString(KEY_THEME, v).apply()

    // Intro — ON implicit.
    var introEnabled: Boolean
        get() = sp.getBoolean(KEY_INTRO, true)
        set(v) = sp.edit().putBoolean(KEY_INTRO, v).apply()

    // ─── Personalizare look ───
    var paletteId: String
        get() = sp.getString(KEY_PALETTE, "") ?: ""
        set(v) = sp.edit().putString(KEY_PALETTE, v).apply()

    /**
     * Falls back to "mediu" when nothing has been stored.
     */
    var listDensity: String
        get() = sp.getString(KEY_DENSITY, "mediu") ?: "mediu"
        set(v) = sp.edit().putString(KEY_DENSITY, v).apply()

    var backgroundLevel: String
        get() = sp.getString(KEY_BACKGROUND, "discret") ?: "discret"
        set(v) = sp.edit().putString(KEY_BACKGROUND, v).apply()

    // Ultima categorie TV Live deschisă
    fun getLastLiveCategory(): String = sp.getString(KEY_LIVE_CAT, "") ?: ""
    fun setLastLiveCategory(v: String) = sp.edit().putString(KEY_LIVE_CAT, v).apply()

    // Autoplay episod următor. ON implicit.
    var autoplayNext: Boolean
        get() = sp.getBoolean(KEY_AUTOPLAY, true)
        set(v) = sp.edit().putBoolean(KEY_AUTOPLAY, v).apply()

    // Versiunea de update ascunsă de utilizator.
    fun getDismissedUpdate(): Int = sp.getInt(KEY_DISMISSED_UPDATE, 0)
    fun setDismissedUpdate(v: Int) = sp.edit().putInt(KEY_DISMISSED_UPDATE, v).apply()

    /**
     * Blank values count as missing, so whitespace-only credentials return false.
     */
    fun hasCredentials(): Boolean = !username.isNullOrBlank() && !password.isNullOrBlank()

    fun clearCredentials() {
        // Both keys are removed in one edit, while the device id and all other settings stay.
        sp.edit().remove(KEY_USER).remove(KEY_PASS).apply()
    }

    /**
     * Key names inside the "tvro" file; renaming one leaves any value already saved under the old
     * name unread.
     */
    private companion object {
        const val KEY_USER = "username"
        const val KEY_PASS = "password"
        const val KEY_DNS_URL = "last_dns_url"
        const val KEY_DNS_ID = "last_dns_id"
        const val KEY_DEVICE = "device_id"
        const val KEY_FAVORITES = "favorites"
        const val KEY_SEEN_ANN = "seen_announcements"
        const val KEY_EXPIRY_DAY = "last_expiry_warning_day"
        const val KEY_VOD_SORT = "vod_sort"
        const val KEY_SERIES_SORT = "series_sort"
        const val KEY_THEME = "theme_mode"
        const val KEY_INTRO = "intro_enabled"
        const val KEY_PALETTE = "palette_id"
        const val KEY_DENSITY = "list_density"
        const val KEY_BACKGROUND = "background_level"
        const val KEY_LIVE_CAT = "last_live_category"
        const val KEY_AUTOPLAY = "autoplay_next"
        const val KEY_DISMISSED_UPDATE = "dismissed_update"
    }
}
