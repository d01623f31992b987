/*
 * Compose effect cleanup that unhooks a listener from an ExoPlayer, then frees the player when
 * disposed.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposableEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        // The listener is removed first; the player cannot be used after release.
        player.release()
    }
}
