package com.fenterex.player.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.Densitate
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import com.fenterex.player.ui.vod.SearchGlyph

/**
 * Canale Live: categoriile (cu „Toate” și „Favorite”) și lista de canale. Pe ecran lat categoriile
 * stau într-un panou în stânga, pe ecran îngust într-o bandă de cipuri deasupra listei.
 */
@Composable
fun LiveTvScreen(onBack: () -> Unit, onPlayChannel: (List<LiveChannel>, Int) -> Unit) {
    BackHandler(onBack = onBack)
    val stare = rememberLiveListState()
    val densitate = remember { Densitate.dinSetari() }
    val primulCanal = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Cheiat pe deblocarea adultă: după deblocare listele se recalculează.
    val adultUnlocked = TvroRepository.adultUnlocked
    val categorii = remember(stare.content, adultUnlocked) { stare.getCategoriiVizibile() }
    val numar = remember(stare.content, adultUnlocked) { stare.numaratoare() }
    val vizibile = remember(stare.content, stare.selectedCat, stare.favorites, stare.query, adultUnlocked) {
        stare.calculeaza()
    }
    // Favoritele numărate cu aceleași excluderi ca lista (categorii ascunse, canale adulte).
    val nrFavorite = remember(stare.content, stare.favorites, adultUnlocked) {
        val ascunse = TvroRepository.hiddenLiveCategoryIds()
        val adult = TvroRepository.adultBlocking()
        stare.content?.channels?.count {
            it.streamId in stare.favorites && it.categoryId !in ascunse && !(adult && it.isAdult)
        } ?: 0
    }

    LaunchedEffect(stare.searching) { if (stare.searching) runCatching { searchFocus.requestFocus() } }
    LaunchedEffect(stare.selectedCat, stare.query) { listState.scrollToItem(0) }
    LaunchedEffect(vizibile.isNotEmpty()) {
        if (TvroRepository.isTelevision && vizibile.isNotEmpty()) requestInitialFocus(primulCanal)
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        BoxWithConstraints(Modifier.fillMaxSize().safeDrawingPadding()) {
            val lat = maxWidth >= 720.dp
            Column(Modifier.fillMaxSize()) {
                // Bara de sus: fie titlul, fie câmpul de căutare.
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (stare.searching) {
                        Spacer(Modifier.width(10.dp))
                        SearchGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(10.dp))
                        BasicTextField(
                            value = stare.query, onValueChange = { stare.query = it }, singleLine = true,
                            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            modifier = Modifier.weight(1f).focusRequester(searchFocus),
                            decorationBox = { inner ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    if (stare.query.isEmpty()) Text("Caută un canal", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    inner()
                                }
                            },
                        )
                        TextButton(onClick = { stare.inchideCautarea() }, content = ComposableSingletonsLiveTvScreenKt.closeLabel)
                    } else {
                        TextButton(onClick = onBack, content = ComposableSingletonsLiveTvScreenKt.backLabel)
                        Text(
                            "Canale Live", modifier = Modifier.weight(1f), textAlign = TextAlign.Center, maxLines = 1,
                            style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground,
                        )
                        TvFocusable(
                            onClick = { stare.searching = true }, shape = RoundedCornerShape(10.dp),
                            content = ComposableSingletonsLiveTvScreenKt.searchButton,
                        )
                        TextButton(
                            onClick = { stare.load(force = true) }, enabled = !stare.loading,
                            content = ComposableSingletonsLiveTvScreenKt.reloadLabel,
                        )
                    }
                }
                if (!lat) {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        item { CategoryChip("Toate", stare.selectedCat == CAT_ALL) { stare.alegeCategoria(CAT_ALL) } }
                        item { CategoryChip("Favorite", stare.selectedCat == CAT_FAV) { stare.alegeCategoria(CAT_FAV) } }
                        items(
                            categorii.size,
                            key = CategoryStripKeyAt({ it.id }, categorii),
                            contentType = CategoryStripTypeAt(CategoryStripNoType, categorii),
                        ) { i -> CategoryStripItem(categorii, stare)(this, i) }
                    }
                }
                Row(Modifier.fillMaxSize()) {
                    if (lat) {
                        LazyColumn(
                            Modifier.width(280.dp).fillMaxHeight(),
                            contentPadding = PaddingValues(start = 12.dp, end = 6.dp, bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            item { CategoryRow("Toate", numar.values.sum(), stare.selectedCat == CAT_ALL) { stare.alegeCategoria(CAT_ALL) } }
                            item { CategoryRow("Favorite", nrFavorite, stare.selectedCat == CAT_FAV) { stare.alegeCategoria(CAT_FAV) } }
                            items(
                                categorii.size,
                                key = CategoryPaneKeyAt({ it.id }, categorii),
                                contentType = CategoryPaneTypeAt(CategoryPaneNoType, categorii),
                            ) { i -> CategoryPaneItem(categorii, numar, stare)(this, i) }
                        }
                    }
                    // Mesajele înlocuiesc lista doar cât timp nu există conținut deloc.
                    when {
                        stare.loading && stare.content == null -> CenterMessage(ComposableSingletonsLiveTvScreenKt.loadingMessage)
                        stare.error != null && stare.content == null -> CenterMessage {
                            Text(stare.error ?: "", color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                            TextButton(onClick = { stare.load(force = true) }, content = ComposableSingletonsLiveTvScreenKt.retryLabel)
                        }
                        vizibile.isEmpty() -> CenterMessage {
                            Text(stare.mesajGol(), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                        }
                        else -> {
                            val canal = ChannelPaneItem(vizibile, stare, densitate, onPlayChannel, vizibile, primulCanal)
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(start = 6.dp, end = 12.dp, bottom = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                items(
                                    vizibile.size,
                                    key = ChannelPaneKeyAt({ _, ch -> ch.streamId }, vizibile),
                                    contentType = ChannelPaneNoType(vizibile),
                                ) { i -> canal(this, i) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Rândul unei categorii în panoul din stânga: nume + numărul de canale. */
@Composable
internal fun CategoryRow(nume: String, nrCanale: Int, aleasa: Boolean, onClick: () -> Unit) {
    TvFocusable(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (aleasa) MaterialTheme.colorScheme.primary else Color.Transparent,
        shape = RoundedCornerShape(10.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                nume, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
                color = if (aleasa) Color.White else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                nrCanale.toString(),
                color = if (aleasa) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** Cipul unei categorii în banda de sus (ecran îngust). */
@Composable
internal fun CategoryChip(nume: String, aleasa: Boolean, onClick: () -> Unit) {
    TvFocusable(
        onClick = onClick,
        shape = RoundedCornerShape(18.dp),
        containerColor = if (aleasa) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            nume, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), maxLines = 1,
            color = if (aleasa) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun CenterMessage(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { content() }
}
