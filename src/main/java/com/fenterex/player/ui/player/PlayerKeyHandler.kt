/*
 * Turns remote and keyboard key-down events into channel changes or opening the channel list,
 * working on Compose state shared with the player screen. Up and MediaPrevious call goTo with the
 * current index minus one, and Down and MediaNext call it with the index plus one. Left only sets
 * listaDeschisa. Handled keys return true; every other key, and every key-up, returns false.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.fenterex.player.data.LiveChannel

internal class PlayerKeyHandler(
    private val channels: List<LiveChannel>,
    private val index: MutableIntState,
    private val useHls: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val tick: MutableIntState,
    private val listaDeschisa: MutableState<Boolean>,
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        // Doar KeyDown e tratat
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp, Key.MediaPrevious -> {
                // No bound check happens here, so at index 0 goTo receives -1.
                goTo(channels, useHls, index, controlsVisible, tick, index.intValue - 1)
                true
            }

            Key.DirectionDown, Key.MediaNext -> {
                goTo(channels, useHls, index, controlsVisible, tick, index.intValue + 1)
                true
            }

            Key.DirectionLeft -> {
                // This opens the list without changing the channel or the index.
                listaDeschisa.value = true
                true
            }

            else -> false
        }
    }
}
