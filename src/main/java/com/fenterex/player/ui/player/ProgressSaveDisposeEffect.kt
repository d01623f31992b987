/*
 * When its effect is disposed, passes the item and the player, in its current state, to
 * noteazaProgresul.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ProgressSaveDisposeEffect(
    private val item: PlayItem,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() { noteazaProgresul(item, player) }
}
