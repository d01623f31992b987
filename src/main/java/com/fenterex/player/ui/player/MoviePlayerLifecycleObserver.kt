/*
 * Pauses playback when the lifecycle stops and, on start, resumes only if it was playing before.
 * The rula flag carries that state between the two callbacks.
 */
package com.fenterex.player.ui.player

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

class MoviePlayerLifecycleObserver(
    private val rula: Ref.BooleanRef,
    private val player: ExoPlayer,
) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        // Read before pause(), because afterwards isPlaying would report false.
        rula.element = player.isPlaying
        player.pause()
    }
    override fun onStart(owner: LifecycleOwner) { if (rula.element) player.play() }
}
