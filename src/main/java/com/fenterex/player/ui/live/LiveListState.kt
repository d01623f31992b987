/*
 * Holds the observable state of the live channel list: loaded content, loading and error flags,
 * search text, chosen category and favorites, with several of these seeded from TvroRepository at
 * construction. Category and favorite changes are written back to the repository as they happen.
 * The visible list and the per-category counts are recomputed on every call from content plus the
 * hidden-category and adult-blocking settings, so nothing is cached.
 */
package com.fenterex.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenterex.player.data.LiveCategory
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.LiveContent
import com.fenterex.player.data.TvroRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starea paginii Canale Live. Datele + categoria + căutarea trăiesc aici. (CAT_ALL /
 * CAT_FAV sunt top-levelate în LiveListStateKt.kt.)
 */
class LiveListState internal constructor(private val scope: CoroutineScope) {
    var content: LiveContent? by mutableStateOf(TvroRepository.liveContent)
        internal set
    /**
     * Loading starts true only when the repository had no cached content.
     */
    var loading: Boolean by mutableStateOf(content == null)
        internal set
    var error: String? by mutableStateOf(null)
        internal set

    var query: String by mutableStateOf("")
    var searching: Boolean by mutableStateOf(false)

    /**
     * A stored empty string means no saved choice and maps to CAT_ALL.
     */
    var selectedCat: String by mutableStateOf(TvroRepository.lastLiveCategory().ifEmpty { CAT_ALL })
        private set
    var favorites: List<Int> by mutableStateOf(TvroRepository.favorites())
        private set

    fun load(force: Boolean) {
        loading = true
        error = null
        // Loading is cleared for both outcomes, and a failure keeps any earlier content on screen.
        scope.launch {
            val r = TvroRepository.loadLive(force = force)
            loading = false
            r.onSuccess { content = it }
            r.onFailure { error = "Nu am putut încărca lista de canale. Verifică internetul." }
        }
    }

    fun alegeCategoria(id: String) {
        selectedCat = id
        TvroRepository.setLastLiveCategory(id)
    }

    fun comutaFavorit(streamId: Int) {
        favorites = TvroRepository.toggleFavorite(streamId)
    }

    fun inchideCautarea() {
        query = ""
        searching = false
    }

    /** Dacă categoria aleasă nu mai există sau e ascunsă, revine la "Toate". */
    fun valideazaCategoria() {
        val c = content ?: return
        // The two special ids are not real categories, so they are never checked against content.
        if (selectedCat == CAT_ALL || selectedCat == CAT_FAV) return
        val ok = c.categories.any { it.id == selectedCat && !TvroRepository.isCategoryHidden(it.name) }
        if (!ok) {
            selectedCat = CAT_ALL
            // Storing an empty string makes the next construction read back CAT_ALL.
            TvroRepository.setLastLiveCategory("")
        }
    }

    fun getCategoriiVizibile(): List<LiveCategory> =
        (content?.categories ?: emptyList()).filter { !TvroRepository.isCategoryHidden(it.name) }

    /** Canale finale = ascunse + adulte + categorie + favorite + căutare. */
    fun calculeaza(): List<LiveChannel> {
        val hidden = TvroRepository.hiddenLiveCategoryIds()
        val adult = TvroRepository.adultBlocking()
        var base = (content?.channels ?: emptyList()).filter { !(it.categoryId in hidden) && !(adult && it.isAdult) }
        base = when (selectedCat) {
            CAT_ALL -> base
            CAT_FAV -> {
                // Follows the order of favorites and drops ids whose channel is missing or
                // filtered out, so favorites [7, 3] with only channel 3 visible gives [3].
                val map = base.associateBy { it.streamId }
                favorites.mapNotNull { map[it] }
            }
            else -> base.filter { it.categoryId == selectedCat }
        }
        // Matching is a case-insensitive substring test, so a query of " BBC " matches any name
        // containing "bbc".
        val q = query.trim().lowercase()
        if (q.isNotEmpty()) base = base.filter { it.name.lowercase().contains(q) }
        return base
    }

    fun numaratoare(): Map<String, Int> {
        val hidden = TvroRepository.hiddenLiveCategoryIds()
        val adult = TvroRepository.adultBlocking()
        val m = HashMap<String, Int>()
        // Categories with no visible channels get no entry, so callers must treat a missing key as
        // zero.
        for (p in content?.channels ?: emptyList()) {
            if (p.categoryId in hidden || (adult && p.isAdult)) continue
            m[p.categoryId] = (m[p.categoryId] ?: 0) + 1
        }
        return m
    }

    fun mesajGol(): String = when {
        // The favorites message wins even when a search query is also active.
        selectedCat == CAT_FAV -> "Nu ai niciun canal favorit.\nApasă pe stea ca să adaugi."
        query.isNotBlank() -> "Niciun canal nu se potrivește cu „$query”."
        else -> "Categoria asta e goală."
    }
}
