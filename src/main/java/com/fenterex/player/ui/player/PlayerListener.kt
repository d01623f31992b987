/*
 * Copies ExoPlayer callbacks into Compose states for buffering, playing, whether video is present,
 * and an error message. A first playback error only flips useHls to true and leaves errorText
 * unchanged. Once useHls is already true, an error clears buffering and sets the message instead.
 * A later READY state clears the message again.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks

internal class PlayerListener(
    private val buffering: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val playing: MutableState<Boolean>,
    private val areImagine: MutableState<Boolean>,
    private val useHls: MutableState<Boolean>,
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        // Any state other than buffering clears the flag, including IDLE and ENDED.
        buffering.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) errorText.value = null
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playing.value = isPlaying
    }

    // Există imagine dacă e selectat cel puțin un grup de piste video.
    override fun onTracksChanged(tracks: Tracks) {
        var areImagine = false
        for (group in tracks.groups) {
            if (group.type == C.TRACK_TYPE_VIDEO && group.isSelected) {
                areImagine = true
                break
            }
        }
        // The state is written even when false, so a switch to audio-only tracks clears an earlier
        // true.
        this.areImagine.value = areImagine
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!useHls.value) {
            // La prima eroare încercăm automat varianta HLS
            useHls.value = true
        } else {
            // Clearing buffering here keeps it from staying set next to the error message.
            buffering.value = false
            errorText.value = "Canalul nu poate fi redat acum.\nÎncearcă alt canal sau revino mai târziu."
        }
    }
}
