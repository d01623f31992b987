/*
 * Requests focus without throwing when no node is attached yet; the top-level function only
 * forwards to the extension, and @JvmName keeps the two from clashing on the JVM.
 */
package com.fenterex.player.ui.tv

import androidx.compose.ui.focus.FocusRequester

/**
 * Cere focusul pentru [req]; vezi [FocusRequester.requestInitialFocus].
 */
@JvmName("requestInitialFocusFor")
fun requestInitialFocus(req: FocusRequester) = req.requestInitialFocus()

/**
 * Cere focusul. Dacă requester-ul nu e încă atașat la niciun element (de exemplu lista nu s-a
 * compus încă), nu face nimic.
 */
fun FocusRequester.requestInitialFocus() {
    // Only IllegalStateException is swallowed; any other exception still propagates.
    try {
        requestFocus()
    } catch (e: IllegalStateException) {
        // Nimic atașat încă: rămâne fără focus inițial.
    }
}
