package com.fenterex.player.ui.player

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

import kotlin.jvm.internal.Ref

// Pune playerul pe pauză la onStop și îl repornește la onStart doar dacă rula înainte.
internal class PlayerLifecycleObserver(
    private val rula: Ref.BooleanRef,
    private val player: ExoPlayer,
) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        // Read before pause(), since pausing turns isPlaying false.
        rula.element = player.isPlaying
        player.pause()
    }

    override fun onStart(owner: LifecycleOwner) {
        // If the player was paused before onStop, it stays paused.
        if (rula.element) player.play()
    }
}
