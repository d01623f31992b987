/*
 * Sort orders for movies, each pairing a short key, which fromKey maps back to the entry, with a
 * Romanian display label.
 */
package com.fenterex.player.ui.vod

enum class MovieSort(val key: String, val label: String) {
    NEWEST("new", "Ultimele adăugate"),
    NAME_AZ("az", "Nume: A → Z"),
    NAME_ZA("za", "Nume: Z → A"),
    RATING("rat", "Cele mai bine notate");
    companion object {
        // Unknown keys fall back to NEWEST.
        fun fromKey(key: String): MovieSort = entries.firstOrNull { it.key == key } ?: NEWEST
    }
}
