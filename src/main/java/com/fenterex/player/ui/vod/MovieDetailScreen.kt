/*
 * Shows one movie's detail page. It draws the passed VodMovie at once, then loads a VodDetail from
 * TvroRepository by streamId and merges it in when it arrives: the detail's poster and rating win
 * when they are usable, and the meta line, plot and credit lines appear only once detail is set.
 * The system back gesture and the top text button both call onBack. The play button calls onPlay
 * with the original movie, not the detail. DetailLine and PosterFallback are small helpers for the
 * credit rows and the empty-poster case.
 */
package com.fenterex.player.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.VodDetail
import com.fenterex.player.data.VodMovie
import com.fenterex.player.ui.tv.requestInitialFocus
import java.util.Locale

/**
 * Detaliile unui film: poster mare, titlu, metadata (an, durată, gen, rating), plot, plus
 * regie / distribuție, încărcate din repository.
 */
@Composable
fun MovieDetailScreen(
    movie: VodMovie,
    onBack: () -> Unit,
    onPlay: (VodMovie) -> Unit,
) {
    // Handles system back while this screen is composed and routes it to the same onBack as the
    // text button.
    BackHandler(onBack = onBack)
    // Both states are keyed on streamId, so passing a different movie resets them to null and true
    // and the previous movie's detail is not shown.
    var detail by remember(movie.streamId) { mutableStateOf<VodDetail?>(null) }
    var loading by remember(movie.streamId) { mutableStateOf(true) }

    // Focus inițial pe butonul de redare pentru D-pad pe televizor.
    val playFocus = remember { FocusRequester() }
    // Keyed on streamId, so the effect restarts and the old run is cancelled when the movie
    // changes. Focus is requested before the fetch so it does not wait for the repository call.
    // loading turns false once vodDetail returns, including when it returns null.
    LaunchedEffect(movie.streamId) {
        if (TvroRepository.isTelevision) requestInitialFocus(playFocus)
        detail = TvroRepository.vodDetail(movie.streamId)
        loading = false
    }

    // Falls back to the movie's own values while detail is null or unusable: a blank detail poster
    // means movie.posterUrl is used, and a detail rating of 0.0 or below means movie.rating is
    // used.
    val poster = detail?.posterUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl
    val rating = detail?.rating?.takeIf { it > 0.0 } ?: movie.rating

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(
            modifier = Modifier.fillMaxSize().safeDrawingPadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Caps content at 900dp wide, centred by the TopCenter box on wide screens. The whole
            // page scrolls vertically.
            Column(
                modifier = Modifier.widthIn(max = 900.dp).fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(onClick = onBack, content = ComposableSingletonsMovieDetailScreen.backLabel)
                }

                Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.Top) {
                    // Poster mare (2:3).
                    val posterShape = RoundedCornerShape(12.dp)
                    // 150dp wide at 2:3 gives a 225dp-tall poster. Clip comes before background,
                    // so both the tint and the image get the 12dp rounded corners.
                    Box(
                        modifier = Modifier.width(150.dp).aspectRatio(2f / 3f).clip(posterShape)
                            .background(MaterialTheme.colorScheme.surfaceVariant, posterShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The emoji fallback appears only when both the detail and movie poster
                        // URLs are blank. Otherwise Coil loads the URL and its loading and error
                        // slots cover slow or failed loads.
                        if (poster.isBlank()) PosterFallback() else SubcomposeAsyncImage(
                            model = poster,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            loading = ComposableSingletonsMovieDetailScreen.posterLoading,
                            error = ComposableSingletonsMovieDetailScreen.posterError,
                            contentScale = ContentScale.Crop,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    // Weight 1 gives this column whatever width is left after the 150dp poster and
                    // the 16dp gap.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            movie.name, color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Every meta part comes from detail, so the line stays hidden until the
                        // load finishes. The release date gives only its first four characters,
                        // and only when four exist: "2019-05-01" becomes "2019", while "99" is
                        // dropped. Duration and genre are added only when not blank.
                        val meta = buildList {
                            detail?.releaseDate?.take(4)?.takeIf { it.length == 4 }?.let { add(it) }
                            detail?.duration?.takeIf { it.isNotBlank() }?.let { add(it) }
                            detail?.genre?.takeIf { it.isNotBlank() }?.let { add(it) }
                        }
                        if (meta.isNotEmpty()) {
                            Text(meta.joinToString("  ·  "), color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.height(8.dp))
                        }
                        // Hidden when the merged rating is 0.0 or below. Locale.ROOT keeps a '.'
                        // decimal separator on any device locale, and %.1f rounds, so 3.86 shows
                        // as "★ 3.9 / 5".
                        if (rating > 0.0) {
                            Text(
                                "★ ${String.format(Locale.ROOT, "%.1f", rating)} / 5",
                                color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                        // This button carries playFocus, the requester the effect targets on
                        // television. The modifier must stay attached or the initial focus request
                        // has no target.
                        Button(
                            onClick = { onPlay(movie) },
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = Color.White,
                            ),
                            modifier = Modifier.fillMaxWidth().focusRequester(playFocus),
                            content = ComposableSingletonsMovieDetailScreen.playLabel,
                        )
                    }
                }

                Spacer(Modifier.height(20.dp))
                // The spinner row shows from first composition until the repository call returns.
                if (loading) Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.width(18.dp).height(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text("Se încarcă descrierea…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }

                // The description block is added only for a non-blank plot. Its trailing spacer
                // goes with it, so no gap is left when there is no plot.
                detail?.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Descriere", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
                        Text(plot, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(16.dp))
                }

                // Credit lines appear only once detail is loaded, and each one is skipped when
                // blank. Unlike the four-character year in the meta line, the full release date
                // string is shown here.
                detail?.let { d ->
                    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (d.director.isNotBlank()) DetailLine("Regia", d.director)
                        if (d.cast.isNotBlank()) DetailLine("Distribuție", d.cast)
                        if (d.releaseDate.isNotBlank()) DetailLine("Data lansării", d.releaseDate)
                    }
                }
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

/**
 * Shows a muted label above its value, used for each credit row.
 */
@Composable
private fun DetailLine(label: String, value: String) {
    Column {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(value, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Draws a large film emoji in the poster box when there is no poster URL. It is internal, so other
 * screens in the module can reuse it.
 */
@Composable
internal fun PosterFallback() {
    Text("🎬", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.headlineMedium)
}
