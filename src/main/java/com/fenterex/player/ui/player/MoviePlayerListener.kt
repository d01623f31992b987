/*
 * Copies ExoPlayer events into the Compose state the player screen reads: the buffering and
 * playing flags, the known duration and the error text. When an item ends, it either sets the
 * countdown start to 8 and raises the next-item prompt, or, at the list's last item, shows the
 * controls and bumps tick.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MoviePlayerListener(
    private val player: ExoPlayer,
    private val items: List<PlayItem>,
    private val autoplayPornit: Boolean,
    private val buffering: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val durationMs: MutableLongState,
    private val index: MutableIntState,
    private val nextDismissed: MutableState<Boolean>,
    private val countdownFrom: MutableIntState,
    private val nextPrompt: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val tick: MutableIntState,
    private val playing: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Every state other than buffering clears the flag, so READY, ENDED and IDLE all hide the
        // buffering indicator.
        buffering.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            errorText.value = null
            val d = player.duration
            // Duration is kept only when positive. While unknown, ExoPlayer reports C.TIME_UNSET,
            // which is negative, so the earlier value stays.
            if (d > 0) durationMs.longValue = d
        }
        if (state == Player.STATE_ENDED) {
            // The prompt needs a following item, no earlier dismissal and autoplay on. For
            // example, with 3 items ending at index 1 and autoplay off, neither branch runs, since
            // 1 < lastIndex 2.
            if (index.intValue < items.lastIndex && !nextDismissed.value && autoplayPornit) {
                // mai e ceva in lista: numaratoare inversa si autoplay
                countdownFrom.intValue = 8
                nextPrompt.value = true
            } else if (index.intValue >= items.lastIndex) {
                // lista s-a terminat: controalele ramân
                controlsVisible.value = true; tick.intValue++
            }
        }
    }
    override fun onIsPlayingChanged(isPlaying: Boolean) { playing.value = isPlaying }
    /**
     * Clears buffering so only the message shows; the next STATE_READY clears the text again.
     */
    override fun onPlayerError(e: PlaybackException) { buffering.value = false; errorText.value = "Nu poate fi redat acum.\nÎncearcă din nou sau alege altceva." }
}
