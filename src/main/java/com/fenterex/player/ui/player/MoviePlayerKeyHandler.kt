/*
 * Routes key presses on the player screen to seekBy and goTo, passing them the shared Compose
 * state this handler holds: duration, position, controls visibility, tick, index, items and the
 * next-item prompt flags. Returning true marks the key as consumed. Any other key, or a blocked
 * next or previous, returns false so it can be handled elsewhere.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer

// Sageti stanga/dreapta: salt de 10s; next/previous: elementul vecin din lista.
class MoviePlayerKeyHandler(
    private val hasNext: Boolean,
    private val player: ExoPlayer,
    private val durationMs: MutableLongState,
    private val positionMs: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
    private val tick: MutableIntState,
    private val index: MutableIntState,
    private val items: List<PlayItem>,
    private val nextPrompt: MutableState<Boolean>,
    private val nextDismissed: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        // Only key-down is acted on, so releasing a key can't trigger a second seek or a second
        // skip; key-up events are not consumed.
        if (ev.type != KeyEventType.KeyDown) return false
        return when (ev.key) {
            Key.DirectionRight -> { seekBy(player, durationMs, positionMs, controlsVisible, tick, 10_000L); true }
            Key.DirectionLeft -> { seekBy(player, durationMs, positionMs, controlsVisible, tick, -10_000L); true }
            // Next checks the hasNext flag given at construction, not the live index, so this
            // check doesn't change as the index moves.
            Key.MediaNext -> if (hasNext) { goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue + 1); true } else false
            // Previous works only from index 1 onward. For example, at index 0 the target would be
            // -1, so the key is left unconsumed.
            Key.MediaPrevious -> if (index.intValue > 0) { goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue - 1); true } else false
            else -> false
        }
    }
}
