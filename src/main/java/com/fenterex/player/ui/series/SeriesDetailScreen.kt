/*
 * Shows one series' detail and lets the user pick a season and then an episode. State is keyed on
 * seriesId: one effect fetches the detail through the repository, selects the first season's
 * number and ends loading, and the rest of the screen is derived on each composition from detail,
 * the chosen season number and the list's own Series values. A when block chooses between a
 * loading item, an error item, a no-episodes item, or the season chips followed by episode rows.
 * The smaller composables below draw the season chips, episode rows, cover fallback and centred
 * notes.
 */
package com.fenterex.player.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.Episode
import com.fenterex.player.data.Series
import com.fenterex.player.data.SeriesDetail
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import java.util.Locale

/**
 * Detaliile unui serial: copertă, gen, rating, descriere, distribuție, apoi sezoanele și episoadele
 * sezonului ales, din `get_series_info`. Un episod ales pornește lista episoadelor sezonului de la el.
 */
@Composable
fun SeriesDetailScreen(
    series: Series,
    onBack: () -> Unit,
    onPlayEpisode: (List<Episode>, Int) -> Unit,
) {
    // Back leaves the screen directly; no inner state is closed first.
    BackHandler(onBack = onBack)
    // Keyed on seriesId, so another series starts again from loading instead of the old detail.
    var detail by remember(series.seriesId) { mutableStateOf<SeriesDetail?>(null) }
    // Starts true and is set to false only after the fetch returns, whatever its result.
    var loading by remember(series.seriesId) { mutableStateOf(true) }
    // Numărul sezonului ales (nu poziția lui în listă).
    val selectedSeason = remember(series.seriesId) { mutableIntStateOf(0) }
    // Pe TV focusul inițial cade pe primul episod.
    val primulEpisod = remember { FocusRequester() }

    // Runs again for a new seriesId; a null result leaves detail null, which the when block below
    // shows as the error item.
    LaunchedEffect(series.seriesId) {
        detail = TvroRepository.seriesDetail(series.seriesId)
        // Selects the first season's number; with no seasons, selectedSeason stays 0 and the
        // no-episodes item is shown.
        detail?.seasons?.firstOrNull()?.let { selectedSeason.intValue = it.number }
        loading = false
    }

    val seasons = detail?.seasons ?: emptyList()
    // Matched by season number, not position; if no season matches, episodes is empty and no rows
    // are shown.
    val episodes = seasons.firstOrNull { it.number == selectedSeason.intValue }?.episodes ?: emptyList()
    // Keyed on emptiness, so it fires when episodes first appear; switching between two non-empty
    // seasons keeps the key and requests no new focus. Away from television, nothing is requested.
    LaunchedEffect(episodes.isNotEmpty()) {
        if (TvroRepository.isTelevision && episodes.isNotEmpty()) requestInitialFocus(primulEpisod)
    }

    // A blank detail cover falls back to the list's cover; the detail rating wins only above zero.
    val cover = detail?.coverUrl?.takeIf { it.isNotBlank() } ?: series.coverUrl
    // For example, a detail rating of 0.0 with a list rating of 4.2 shows 4.2, while a detail
    // rating of 3.5 replaces it.
    val rating = detail?.rating?.takeIf { it > 0.0 } ?: series.rating

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The list is capped at 900 dp wide and centred at the top, inside the safe drawing
        // insets.
        Box(Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            Modifier.widthIn(max = 900.dp).fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
                    TextButton(onClick = onBack, content = ComposableSingletonsSeriesDetailScreen.backLabel)
                }
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.Top) {
                    val coverShape = RoundedCornerShape(12.dp)
                    Box(
                        Modifier.width(150.dp).aspectRatio(2f / 3f).clip(coverShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant, coverShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A cover that is still blank after the fallback draws the glyph directly;
                        // otherwise the image shows its own loading and error slots and is cropped
                        // to fill the 2:3 box.
                        if (cover.isBlank()) CoverFallback() else SubcomposeAsyncImage(
                            model = cover,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            loading = ComposableSingletonsSeriesDetailScreen.coverLoading,
                            error = ComposableSingletonsSeriesDetailScreen.coverError,
                            contentScale = ContentScale.Crop,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            series.name, color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold,
                        )
                        // The genre appears only when the detail is loaded and the genre is not
                        // blank.
                        detail?.genre?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        // Locale.ROOT keeps a dot as the separator, so 3.75 prints as "★ 3.8 / 5";
                        // a rating of zero or less hides the line.
                        if (rating > 0.0) Text(
                            "★ ${String.format(Locale.ROOT, "%.1f", rating)} / 5",
                            color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            // Plot and cast form one item that is emitted only once a detail exists, and each part
            // is skipped when blank.
            detail?.let { d ->
                item {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (d.plot.isNotBlank()) Text(d.plot, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        if (d.cast.isNotBlank()) {
                            Text("Distribuție", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                            Text(d.cast, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
            when {
                // Loading is tested first because detail is also null during the fetch, which
                // would otherwise show the error item.
                loading -> item(content = ComposableSingletonsSeriesDetailScreen.seasonsLoading)
                detail == null -> item(content = ComposableSingletonsSeriesDetailScreen.seasonsError)
                // XtreamApi drops seasons without episodes, so no season means no episode.
                seasons.isEmpty() -> item(content = ComposableSingletonsSeriesDetailScreen.noEpisodes)
                else -> {
                    // The season chips sit in a horizontal row inside a single item of the
                    // vertical list.
                    item {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // SeasonItemContent receives selectedSeason, the holder whose number
                            // decides which episodes are listed.
                            items(seasons.size, contentType = ItemContentTypeFunction(NoContentType, seasons)) { i ->
                                SeasonItemContent(seasons, selectedSeason)(this, i)
                            }
                        }
                    }
                    // No keys: the server may repeat an episode id, and duplicate keys throw.
                    items(episodes.size, contentType = IndexedNoContentType(episodes)) { i ->
                        EpisodeItemContent(episodes, primulEpisod, episodes, onPlayEpisode)(this, i)
                    }
                }
            }
        }
        }
    }
}

/**
 * Season chips reuse CategoryChip with the same label, selected flag and click handler.
 */
@Composable
internal fun SeasonChip(label: String, selected: Boolean, onClick: () -> Unit) =
    CategoryChip(label, selected, onClick)

/** Rândul unui episod: titlu și durată, dedesubt descrierea scurtă. */
@Composable
internal fun EpisodeRow(ep: Episode, onPlay: () -> Unit, focusRequester: FocusRequester? = null) {
    // The row is the content of a TvFocusable; focusRequester, when given, is handed to it so the
    // row can be focused from outside.
    TvFocusable(
        onClick = onPlay,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        focusRequester = focusRequester,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Number and title share one line and are cut with an ellipsis; weight 1 leaves
                // room for the duration on the right.
                Text(
                    "${ep.number}. ${ep.title}",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The duration is skipped when blank, letting the title use the full width.
                if (ep.duration.isNotBlank()) Text(
                    ep.duration,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // The plot is limited to two lines, so rows stay close to the same height.
            if (ep.plot.isNotBlank()) Text(
                ep.plot,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Stă în locul coperții cât se încarcă, la eroare sau când serialul n-are copertă. */
@Composable
internal fun CoverFallback() = SeriesGlyph(MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * A full-width line of muted, centred text with extra vertical padding, used as a note inside a
 * list.
 */
@Composable
internal fun CenterNote(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}
