/*
 * On disposal, removes the listener first so it stops getting events, then releases the player,
 * which can't be used again afterwards.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposeEffect(
    private val player: ExoPlayer,
    private val listener: MoviePlayerListener,
) : DisposableEffectResult {
    override fun dispose() { player.removeListener(listener); player.release() }
}
