package com.fenterex.player

import com.fenterex.player.data.XtreamAccount

/** Starea de nivel înalt a aplicației. */
internal sealed interface AppState {
    /**
     * Sealed, so a when over the states must cover all three.
     */
    data object Checking : AppState
    data class NeedsLogin(val username: String) : AppState
    data class Ready(val account: XtreamAccount) : AppState
}
