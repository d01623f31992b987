/*
 * Plays a list of live channels full screen through one ExoPlayer that lives as long as this
 * composable. A set of remembered state holders is shared by the player listener, the key handler,
 * the tap handler and the overlays. Changing index or useHls restarts the effect that loads the
 * stream, so every channel switch from the buttons, the error overlay and the channel list goes
 * through goTo, which wraps the index and resets the HLS flag. The listener, the window flag and
 * the lifecycle observer are each registered inside a DisposableEffect whose returned result
 * undoes the registration.
 */
package com.fenterex.player.ui.player

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.requestInitialFocus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Playerul live (TV și radio). Sus/jos și tastele media schimbă canalul, stânga deschide lista de
 * canale. La prima eroare se reîncearcă o dată ca HLS, apoi se arată mesajul cu variantele.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(channels: List<LiveChannel>, startIndex: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    // Position in channels of what is playing; the stream effect, the recent-channel effect and
    // the list overlay all read it, and goTo and the key handler receive it to change it.
    val index = remember { mutableIntStateOf(startIndex) }
    val useHls = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    // The value itself means nothing; it is only incremented so the hide timer restarts even when
    // controlsVisible is already true.
    val tick = remember { mutableIntStateOf(0) }
    val listaDeschisa = remember { mutableStateOf(false) }
    val buffering = remember { mutableStateOf(false) }
    // Non-null means the error overlay is shown; it also hides the spinner and moves focus to the
    // retry button.
    val errorText = remember { mutableStateOf<String?>(null) }
    val playing = remember { mutableStateOf(false) }
    // Handed to the listener; while false, the channel logo and name are drawn over the player.
    val areImagine = remember { mutableStateOf(false) }
    val videoFocus = remember { FocusRequester() }
    val retryFocus = remember { FocusRequester() }
    val currentFocus = remember { FocusRequester() }
    // Indexing requires a non-empty list and a startIndex inside it; the recomposition after any
    // goTo picks up the new channel here.
    val channel = channels[index.intValue]

    // Registered first, so it handles Back only while the list handler below is disabled, because
    // the later enabled handler takes precedence.
    BackHandler(onBack = onBack)
    // Cu lista deschisă, Înapoi o închide întâi.
    BackHandler(enabled = listaDeschisa.value) { listaDeschisa.value = false }

    // Built once and kept across recompositions; it is not keyed on context, so the same instance
    // serves every channel.
    val player = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) {
        // The listener receives the same state holders the UI reads, including useHls, so whatever
        // it writes there drives the overlays and the source effect.
        val listener = PlayerListener(buffering, errorText, playing, areImagine, useHls)
        player.addListener(listener)
        // The result of PlayerDisposableEffect, built from both the player and the listener added
        // above, is what runs when this effect leaves.
        PlayerDisposableEffect(player, listener)
    }
    // Ecranul rămâne aprins cât timp rulează.
    val window = (context as? Activity)?.window
    // Keyed on playing, so every change disposes the previous run before this one; the flag is
    // added only while playing is true.
    DisposableEffect(playing.value) {
        if (playing.value) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagDisposableEffect(window)
    }
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner, player) {
        // A fresh boolean holder is created each time the effect restarts, which happens when the
        // lifecycle owner or the player changes.
        val observer = PlayerLifecycleObserver(Ref.BooleanRef(), player)
        owner.lifecycle.addObserver(observer)
        ObserverDisposableEffect(owner, observer)
    }

    // Canal nou sau trecerea pe HLS: se pornește sursa din nou.
    LaunchedEffect(index.intValue, useHls.value) {
        // Cleared before the URL is resolved, so the error overlay goes away and the spinner can
        // show while the new source prepares.
        errorText.value = null
        // When the repository yields no URL, the effect ends here and the player keeps whatever
        // item it already had.
        val url = TvroRepository.streamUrl(channel.streamId, hls = useHls.value) ?: return@LaunchedEffect
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // playWhenReady makes playback start as soon as the prepared source is ready, without a
        // separate play call.
        player.playWhenReady = true
    }
    // Un canal care rulează intră în canalele recente (canalul de acum, nu cel de la pornire).
    LaunchedEffect(playing.value) {
        // The index is read when the effect runs; because playing is the only key, a channel is
        // recorded when playing turns true, not on every index change.
        val ch = channels[index.intValue]
        if (playing.value && TvroRepository.canRememberLive(ch.categoryId, ch.isAdult)) {
            TvroRepository.rememberChannel(ch.streamId)
        }
    }
    // Controalele dispar după 4 s fără apăsări; tick repornește numărătoarea.
    LaunchedEffect(controlsVisible.value, tick.intValue) {
        // Each change of either key cancels the pending delay and starts it again: a press at 3 s
        // bumps tick, so the controls hide at 7 s instead of 4 s.
        if (controlsVisible.value) {
            delay(4000)
            controlsVisible.value = false
        }
    }
    LaunchedEffect(listaDeschisa.value, errorText.value != null) {
        // Skipped while the channel list is open, since the list focuses its own current item;
        // otherwise focus goes to retry when an error is shown, or else to the video surface that
        // carries the key handler.
        if (!listaDeschisa.value) (if (errorText.value != null) retryFocus else videoFocus).requestInitialFocus()
    }

    // Rebuilt only when channels changes; the holders passed in are remembered objects, so the
    // handler always reads their current values.
    val keyHandler = remember(channels) { PlayerKeyHandler(channels, index, useHls, controlsVisible, tick, listaDeschisa) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Box(
            Modifier
                .fillMaxSize()
                .onKeyEvent(keyHandler)
                .focusRequester(videoFocus)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // A tap toggles the controls, and the tick bump restarts the hide timer when
                    // they appear again.
                    controlsVisible.value = !controlsVisible.value
                    tick.intValue++
                },
        ) {
            // The factory runs once, so the PlayerView is bound to the remembered player a single
            // time; no update block is needed because that player never changes.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        this.player = player
                        // Compose draws its own controls over the view, so the built-in controller
                        // is turned off; RESIZE_MODE_FIT keeps the whole frame visible, with black
                        // bars where the shapes differ.
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Fără pistă video (radio, sau până sosesc pistele): sigla și numele canalului.
        if (!areImagine.value) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                SubcomposeAsyncImage(
                    model = channel.logoUrl,
                    contentDescription = null,
                    loading = ComposableSingletonsPlayerScreen.logoLoading,
                    modifier = Modifier.size(160.dp),
                )
                Spacer(Modifier.height(12.dp))
                Text(channel.name, color = Color.White, style = MaterialTheme.typography.titleLarge)
            }
        }
        // The spinner stays hidden while an error is shown, even if the player still reports
        // buffering.
        if (buffering.value && errorText.value == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }

        // The top bar gives way to the channel list, so it is hidden whenever the list is open,
        // even within the 4 s window.
        if (controlsVisible.value && !listaDeschisa.value) {
            Row(
                Modifier.fillMaxWidth().align(Alignment.TopStart).background(Color(0x99000000)).padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack, content = ComposableSingletonsPlayerScreen.backLabel)
                Text(
                    "${channel.number}  ${channel.name}", modifier = Modifier.weight(1f), color = Color.White,
                    style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Going to index - 1 from the first channel wraps to the last inside goTo, and
                // going to + 1 from the last channel wraps to the first.
                IconButton(
                    onClick = { goTo(channels, useHls, index, controlsVisible, tick, index.intValue - 1) },
                    content = ComposableSingletonsPlayerScreen.prevIcon,
                )
                IconButton(
                    onClick = { goTo(channels, useHls, index, controlsVisible, tick, index.intValue + 1) },
                    content = ComposableSingletonsPlayerScreen.nextIcon,
                )
                TextButton(onClick = { listaDeschisa.value = true }, content = ComposableSingletonsPlayerScreen.channelsLabel)
            }
        }

        errorText.value?.let { mesaj ->
            Column(
                Modifier.fillMaxSize().background(Color(0xCC000000)).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(mesaj, color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Carries retryFocus, which the focus effect targets whenever the error
                    // overlay appears.
                    TextButton(
                        onClick = { goTo(channels, useHls, index, controlsVisible, tick, index.intValue) },
                        modifier = Modifier.focusRequester(retryFocus),
                        content = ComposableSingletonsPlayerScreen.retryLabel,
                    )
                    // Skips to the next channel and wraps past the end, like the next button in
                    // the top bar.
                    TextButton(
                        onClick = { goTo(channels, useHls, index, controlsVisible, tick, index.intValue + 1) },
                        content = ComposableSingletonsPlayerScreen.nextChannelLabel,
                    )
                    TextButton(onClick = onBack, content = ComposableSingletonsPlayerScreen.backToListLabel)
                }
            }
        }

        if (listaDeschisa.value) {
            // Starts scrolled at the current channel, so the first frame already shows it.
            val overlayState = rememberLazyListState(initialFirstVisibleItemIndex = index.intValue)
            // Remembered per channels list; after switching, it closes the overlay, which also
            // makes the focus effect above send focus back to the video or the retry button.
            val onPick = remember(channels) {
                { i: Int ->
                    goTo(channels, useHls, index, controlsVisible, tick, i)
                    listaDeschisa.value = false
                }
            }
            // Focusul pornește de pe canalul curent.
            LaunchedEffect(Unit) {
                // Scrolling first ensures the current item is composed before its focus requester
                // is asked.
                overlayState.scrollToItem(index.intValue)
                currentFocus.requestInitialFocus()
            }
            LazyColumn(
                Modifier.width(320.dp).fillMaxHeight().background(Color(0xE6101418)),
                state = overlayState,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Keys come from streamId, so scroll position and focus stay with a channel rather
                // than with a row position.
                items(
                    channels.size,
                    key = ChannelOverlayKey(channels) { _, ch -> ch.streamId },
                    contentType = ChannelOverlayContentType(channels),
                ) { i -> ChannelOverlayItem(channels, i, index.intValue, onPick, currentFocus) }
            }
        }
    }
}

/**
 * Trece pe canalul [target]; dincolo de capete lista se reia de la celălalt capăt. Canalul nou
 * pornește iar fără HLS, iar controalele se arată (tick repornește ascunderea lor).
 */
internal fun goTo(
    channels: List<LiveChannel>,
    useHls: MutableState<Boolean>,
    index: MutableIntState,
    controlsVisible: MutableState<Boolean>,
    tick: MutableIntState,
    target: Int,
) {
    // An empty list leaves every holder untouched; floorMod with a size of zero would throw.
    if (channels.isEmpty()) return
    // floorMod keeps the result between 0 and size - 1: with 10 channels, -1 gives 9 and 10 gives
    // 0.
    index.intValue = Math.floorMod(target, channels.size)
    // Every switch starts again on the plain stream, and this flag together with index forms the
    // key of the load effect.
    useHls.value = false
    controlsVisible.value = true
    // Showing the controls and bumping tick restarts the 4 s hide timer even if the controls were
    // already visible.
    tick.intValue++
}

/** Canalul anterior: bară + triunghi spre stânga. */
@Composable
internal fun PrevGlyph() {
    Canvas(Modifier.size(24.dp)) {
        val w = size.width; val h = size.height
        // All coordinates are fractions of the 24 dp box: a bar from 20 % to 30 % of the width,
        // then a left-pointing triangle whose tip sits at 32 % and whose base sits at 80 %.
        drawRect(Color.White, topLeft = Offset(w * 0.2f, h * 0.2f), size = Size(w * 0.1f, h * 0.6f))
        drawPath(Path().apply { moveTo(w * 0.8f, h * 0.2f); lineTo(w * 0.32f, h * 0.5f); lineTo(w * 0.8f, h * 0.8f); close() }, Color.White)
    }
}

/** Canalul următor: triunghi spre dreapta + bară. */
@Composable
internal fun NextGlyph() {
    Canvas(Modifier.size(24.dp)) {
        val w = size.width; val h = size.height
        // Mirror of PrevGlyph: the triangle's base is at 20 % with its tip at 68 %, and the bar
        // runs from 70 % to 80 % of the width.
        drawPath(Path().apply { moveTo(w * 0.2f, h * 0.2f); lineTo(w * 0.68f, h * 0.5f); lineTo(w * 0.2f, h * 0.8f); close() }, Color.White)
        drawRect(Color.White, topLeft = Offset(w * 0.7f, h * 0.2f), size = Size(w * 0.1f, h * 0.6f))
    }
}
