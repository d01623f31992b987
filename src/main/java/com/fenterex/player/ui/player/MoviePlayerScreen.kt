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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.fenterex.player.data.History
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Playerul VOD (filme și episoade): redă [items] începând cu [startIndex], de la [startAtMs] sau
 * de la poziția salvată. Săgețile sar 10 s, next/previous trec prin listă, iar la final, cu Play
 * Next pornit, o numărătoare inversă pornește următorul element.
 */
@Composable
fun MoviePlayerScreen(items: List<PlayItem>, startIndex: Int, onBack: () -> Unit, startAtMs: Long = 0L) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val index = remember { mutableIntStateOf(startIndex) }
    val buffering = remember { mutableStateOf(true) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val playing = remember { mutableStateOf(false) }
    val durationMs = remember { mutableLongStateOf(0L) }
    val positionMs = remember { mutableLongStateOf(0L) }
    val controlsVisible = remember { mutableStateOf(true) }
    val tick = remember { mutableIntStateOf(0) }
    val nextPrompt = remember { mutableStateOf(false) }
    val nextDismissed = remember { mutableStateOf(false) }
    val countdownFrom = remember { mutableIntStateOf(0) }
    val item = items[index.intValue]
    val hasNext = index.intValue < items.lastIndex
    val rootFocus = remember { FocusRequester() }
    val promptFocus = remember { FocusRequester() }
    val retryFocus = remember { FocusRequester() }

    val player = remember { ExoPlayer.Builder(context).build() }
    val listener = remember {
        MoviePlayerListener(player, items, TvroRepository.autoplayNext(), buffering, errorText, durationMs, index,
            nextDismissed, countdownFrom, nextPrompt, controlsVisible, tick, playing)
    }
    // Efectele se eliberează în ordine inversă: progresul se notează înainte de release().
    DisposableEffect(player) {
        player.addListener(listener)
        PlayerDisposeEffect(player, listener)
    }
    val owner = context as? LifecycleOwner
    DisposableEffect(owner, player) {
        val observator = MoviePlayerLifecycleObserver(Ref.BooleanRef(), player)
        owner?.lifecycle?.addObserver(observator)
        ObserverDisposeEffect(owner, observator)
    }
    // Ecranul rămâne aprins cât timp rulează.
    val window = (context as? Activity)?.window
    DisposableEffect(window, playing.value) {
        if (playing.value) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagDisposeEffect(window)
    }
    // La schimbarea elementului sau la ieșire se notează poziția celui părăsit.
    DisposableEffect(item) { ProgressSaveDisposeEffect(item, player) }

    LaunchedEffect(index.intValue) {
        // Primul element pornește de la poziția primită; celelalte, de unde au rămas.
        val start = if (index.intValue == startIndex && startAtMs > 0L) startAtMs else TvroRepository.savedPosition(item.kind, item.id)
        player.setMediaItem(MediaItem.fromUri(item.url ?: ""), start)
        player.prepare()
        player.playWhenReady = true
    }
    LaunchedEffect(player) {
        while (true) { positionMs.longValue = player.currentPosition; delay(500) }
    }
    // Controalele se ascund după 4 s de redare; tick repornește temporizarea.
    LaunchedEffect(controlsVisible.value, tick.intValue, playing.value) {
        if (controlsVisible.value && playing.value) { delay(4_000); controlsVisible.value = false }
    }
    // Numărătoarea inversă; la zero pornește următorul element.
    LaunchedEffect(nextPrompt.value) {
        while (nextPrompt.value && countdownFrom.intValue > 0) { delay(1_000); countdownFrom.intValue-- }
        if (nextPrompt.value) goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue + 1)
    }
    // Pe TV focusul stă pe imagine (săgețile sar); promptul și eroarea îl iau cât sunt afișate.
    LaunchedEffect(nextPrompt.value, errorText.value != null) {
        (if (nextPrompt.value) promptFocus else if (errorText.value != null) retryFocus else rootFocus).requestInitialFocus()
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { PlayerView(it).also { v -> v.useController = false; v.player = player } },
            modifier = Modifier.fillMaxSize(),
        )
        // Stratul care primește tastele și atingerile; pe TV OK pune pauză / reia.
        Box(
            Modifier.fillMaxSize().focusRequester(rootFocus)
                .onKeyEvent(MoviePlayerKeyHandler(hasNext, player, durationMs, positionMs, controlsVisible, tick, index, items, nextPrompt, nextDismissed))
                .clickable(remember { MutableInteractionSource() }, indication = null) {
                    if (TvroRepository.isTelevision) { if (player.isPlaying) player.pause() else player.play() }
                    controlsVisible.value = TvroRepository.isTelevision || !controlsVisible.value; tick.intValue++
                },
        )
        if (buffering.value && errorText.value == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }
        errorText.value?.let { mesaj ->
            Column(
                Modifier.align(Alignment.Center).background(Color(0xCC000000), RoundedCornerShape(14.dp)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(mesaj, color = Color.White, style = MaterialTheme.typography.bodyLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // prepare() reia de la poziția curentă; mesajul rămâne până la READY.
                    TextButton(onClick = { player.prepare(); player.play() }, modifier = Modifier.focusRequester(retryFocus),
                        content = ComposableSingletonsMoviePlayerScreen.retryLabel)
                    if (hasNext) TextButton(onClick = { goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue + 1) },
                        content = ComposableSingletonsMoviePlayerScreen.nextLabel)
                    TextButton(onClick = onBack, content = ComposableSingletonsMoviePlayerScreen.errorBackLabel)
                }
            }
        }
        if (controlsVisible.value && errorText.value == null && !nextPrompt.value) {
            Row(Modifier.fillMaxWidth().background(Color(0x99000000)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack, content = ComposableSingletonsMoviePlayerScreen.backLabel)
                Text(item.title, color = Color.White, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { seekBy(player, durationMs, positionMs, controlsVisible, tick, -10_000L) }, content = ComposableSingletonsMoviePlayerScreen.rewindIcon)
                IconButton(onClick = { if (player.isPlaying) player.pause() else player.play(); tick.intValue++ }) {
                    Text(if (playing.value) "❚❚" else "▶", color = Color.White, fontSize = 26.sp)
                }
                IconButton(onClick = { seekBy(player, durationMs, positionMs, controlsVisible, tick, 10_000L) }, content = ComposableSingletonsMoviePlayerScreen.forwardIcon)
                if (hasNext) IconButton(onClick = { goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue + 1) },
                    content = ComposableSingletonsMoviePlayerScreen.skipNextIcon)
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0x99000000)).padding(16.dp)) {
                LinearProgressIndicator(
                    progress = { if (durationMs.longValue > 0) (positionMs.longValue.toFloat() / durationMs.longValue).coerceIn(0f, 1f) else 0f },
                    modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.primary, trackColor = Color(0x55FFFFFF),
                )
                Text("${timp(positionMs.longValue)} / ${timp(durationMs.longValue)}", color = Color.White, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 6.dp))
            }
        }
        if (nextPrompt.value) {
            Column(
                Modifier.align(Alignment.BottomEnd).padding(24.dp).widthIn(max = 360.dp)
                    .background(Color(0xE6101418), RoundedCornerShape(14.dp)).padding(16.dp),
            ) {
                Text("Urmează în ${countdownFrom.intValue} s", color = Color(0xFFBFC7D1), style = MaterialTheme.typography.labelMedium)
                Text(items[index.intValue + 1].title, color = Color.White, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TvFocusable(onClick = { goTo(items, nextPrompt, nextDismissed, index, controlsVisible, tick, index.intValue + 1) },
                        containerColor = MaterialTheme.colorScheme.primary, focusRequester = promptFocus,
                        content = ComposableSingletonsMoviePlayerScreen.playNowLabel)
                    TvFocusable(onClick = { nextPrompt.value = false; nextDismissed.value = true; controlsVisible.value = true },
                        content = ComposableSingletonsMoviePlayerScreen.cancelLabel)
                }
            }
        }
    }
}

/** Trece la elementul [target] din listă; în afara listei nu face nimic. */
internal fun goTo(
    items: List<PlayItem>, nextPrompt: MutableState<Boolean>, nextDismissed: MutableState<Boolean>,
    index: MutableIntState, controlsVisible: MutableState<Boolean>, tick: MutableIntState, target: Int,
) {
    if (target !in items.indices) return
    nextPrompt.value = false; nextDismissed.value = false
    index.intValue = target
    controlsVisible.value = true; tick.intValue++
}

/** Salt relativ de [deltaMs], limitat la 0 și la durata cunoscută; arată controalele. */
internal fun seekBy(
    player: ExoPlayer, durationMs: MutableLongState, positionMs: MutableLongState,
    controlsVisible: MutableState<Boolean>, tick: MutableIntState, deltaMs: Long,
) {
    val tinta = (player.currentPosition + deltaMs).coerceIn(0L, if (durationMs.longValue > 0) durationMs.longValue else Long.MAX_VALUE)
    player.seekTo(tinta)
    positionMs.longValue = tinta
    controlsVisible.value = true; tick.intValue++
}

/** Reține poziția pentru „Continuă vizionarea"; elementele fără tip (adulți) nu se rețin. */
internal fun noteazaProgresul(item: PlayItem, player: ExoPlayer) {
    if (item.kind.isEmpty()) return
    TvroRepository.rememberProgress(
        History.Item(item.kind, item.id, item.title, item.posterUrl, item.container,
            player.currentPosition, player.duration.coerceAtLeast(0L), System.currentTimeMillis())
    )
}

/** „1:05:09" peste o oră, altfel „5:09". */
private fun timp(ms: Long): String {
    val s = ms.coerceAtLeast(0L) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

@Composable
internal fun Rewind10Glyph() = SaltGlyph(inainte = false)

@Composable
internal fun Forward10Glyph() = SaltGlyph(inainte = true)

/** Săgeată circulară cu „10" în mijloc; vârful, sus, arată sensul saltului. */
@Composable
private fun SaltGlyph(inainte: Boolean) {
    Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val r = size.minDimension * 0.40f
            val c = center
            val sens = if (inainte) 1f else -1f
            // Arcul pleacă de sus și ocolește cercul, lăsând liber capătul cu vârful.
            drawArc(Color.White, startAngle = -90f, sweepAngle = -300f * sens, useCenter = false,
                topLeft = Offset(c.x - r, c.y - r), size = Size(2 * r, 2 * r), style = Stroke(size.minDimension * 0.08f))
            val h = size.minDimension * 0.14f
            drawPath(Path().apply {
                moveTo(c.x + sens * h, c.y - r); lineTo(c.x, c.y - r - h); lineTo(c.x, c.y - r + h); close()
            }, Color.White)
        }
        Text("10", color = Color.White, fontSize = 9.sp)
    }
}

/** Elementul următor: același semn ca la canalul următor. */
@Composable
internal fun SkipNextGlyph() = NextGlyph()
