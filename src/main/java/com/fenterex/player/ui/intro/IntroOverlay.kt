/*
 * Plays a bundled raw video once in a full-screen black overlay, using an ExoPlayer shown through
 * a PlayerView. It calls onDone when playback ends or fails, when any key is pressed or the screen
 * is tapped, when the position is under 200 ms at 1.5 s, or at 6.5 s. The player is built once
 * with remember and released in the DisposableEffect, so leaving the composition stops playback.
 * Each trigger calls onDone on its own, so more than one may fire.
 */
package com.fenterex.player.ui.intro

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

/**
 * Intro video di avvio.
 *
 * File atteso: risorsa raw `intro`. Se il file manca l'overlay cede subito.
 *
 * Dismiss: KeyEvent DOWN qualsiasi, click touch, playback ENDED,
 * errore player, safety 1.5s se la riproduzione non è avanzata,
 * hard-limit 6.5s.
 */

private const val LIMITA_MS = 6500L
private const val RABDARE_MS = 1500L

/** True se la risorsa intro è stata bundlata. */
fun introDisponibil(context: Context): Boolean {
    // getIdentifier returns 0 when no resource of that name and type exists, so 0 means the video
    // is not bundled.
    val id = context.resources.getIdentifier("intro", "raw", context.packageName)
    return id != 0
}

private fun idIntro(context: Context): Int =
    context.resources.getIdentifier("intro", "raw", context.packageName)

@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun IntroOverlay(onDone: () -> Unit) {
    val context = LocalContext.current
    // The listener and the effects start only once, so they read the latest onDone through this
    // state rather than the one captured at first composition.
    val sicuro = rememberUpdatedState(onDone)

    // Context is not a remember key, so the lookup runs once even if the context changes.
    val rawId = remember { idIntro(context) }
    // senza file: termina subito, no overlay inutile
    if (rawId == 0) {
        // Calling onDone inside an effect keeps it out of the composition pass, and the return
        // then draws nothing.
        LaunchedEffect(Unit) { sicuro.value() }
        return
    }

    // player ExoPlayer inline
    val player = remember {
        ExoPlayer.Builder(context)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                /* handleAudioFocus = */ true
            )
            .build()
            .apply {
                // The android.resource URI with the numeric id lets ExoPlayer read the raw
                // resource without a file path.
                setMediaItem(MediaItem.fromUri("android.resource://${context.packageName}/$rawId"))
                repeatMode = Player.REPEAT_MODE_OFF
                prepare()
                playWhenReady = true
            }
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) sicuro.value()
            }
            override fun onPlayerError(error: PlaybackException) {
                // failsafe: se c'è errore, non bloccare l'utente
                sicuro.value()
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            // Releasing here ties the player's lifetime to this composable, so the remembered
            // player must not be used after disposal.
            player.release()
        }
    }

    // safety 1.5s: se la riproduzione non è avanzata entro 1.5s, skip
    LaunchedEffect(Unit) {
        delay(RABDARE_MS)
        // For example, if the position is still 0 at 1500 ms, the intro is skipped. At 300 ms it
        // keeps playing until another trigger fires.
        if (player.currentPosition < 200L) sicuro.value()
    }

    // hard-limit 6.5s assoluti
    LaunchedEffect(Unit) {
        delay(LIMITA_MS)
        // This runs whatever the playback state, so onDone is reached by 6.5 s even if no other
        // trigger fires.
        sicuro.value()
    }

    // focus tastiera (DPAD) + click touch su qualsiasi punto
    val focusReq = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // runCatching stops a focus failure from crashing the effect, which leaves the tap as a
        // way out.
        runCatching { focusReq.requestFocus() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusReq)
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // Key down is consumed and returns true. Key up returns false and passes on.
                    sicuro.value()
                    true
                } else false
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { sicuro.value() }
            )
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The factory runs once, so recomposition does not rebuild the view or swap
                    // its player.
                    this.player = player
                    useController = false
                    // FIT keeps the aspect ratio, and the black shutter and background fill the
                    // leftover space.
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
