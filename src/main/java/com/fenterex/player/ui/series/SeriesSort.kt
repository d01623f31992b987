/*
 * Sort orders, each pairing a short key with a display label.
 */
package com.fenterex.player.ui.series

/** Ordinea afișării seriilor. */
enum class SeriesSort(val key: String, val label: String) {
    NEWEST("new", "Ultimele actualizate"),  // implicit
    NAME_AZ("az", "Nume: A → Z"),
    NAME_ZA("za", "Nume: Z → A"),
    RATING("rat", "Cele mai bine notate");

    companion object {
        /**
         * Linear search by key; any key with no match falls back to NEWEST.
         */
        fun fromKey(key: String) = entries.firstOrNull { it.key == key } ?: NEWEST
    }
}
