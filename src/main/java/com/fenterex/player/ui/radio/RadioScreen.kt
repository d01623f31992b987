/*
 * Shows the radio tab: a header with back and reload buttons, an optional row of category chips
 * and a grid of station tiles. State starts from the stations already cached in TvroRepository.
 * loadRadio fetches only when that cache is null, or on demand with force, and writes results back
 * through the setter lambdas it is given. The visible list is built from the content, the selected
 * chip and the repository's hidden-category and adult-blocking settings, and that same list goes
 * to onPlay with the tapped index. CategoryChip and StationTile wrap TvFocusable so both touch and
 * D-pad can activate them.
 */
package com.fenterex.player.ui.radio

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.LiveContent
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sentinel value for selectedCat that turns off category filtering; a real category id equal to it
 * would also be treated as "all".
 */
private const val CAT_ALL = "__all__"

/** Tab Radio: grilă de posturi, filtrabilă pe categorii. */
@Composable
fun RadioScreen(
    onBack: () -> Unit,
    onPlay: (List<LiveChannel>, Int) -> Unit,
) {
    // The system back gesture takes the same path as the header's back button.
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()

    // Seeded from the repository cache, so on re-entry the stations show at once; loading starts
    // true only when there is no cache.
    var content by remember { mutableStateOf(TvroRepository.radioContent) }
    var loading by remember { mutableStateOf(content == null) }
    var error by remember { mutableStateOf<String?>(null) }
    var selectedCat by remember { mutableStateOf(CAT_ALL) }
    val gridState = rememberLazyGridState()
    val firstFocus = remember { FocusRequester() }

    // Keyed on Unit, so it runs once per entry into composition and skips the network when cached
    // content exists.
    LaunchedEffect(Unit) {
        if (content == null) loadRadio(scope, { loading = it }, { error = it }, { content = it }, force = false)
    }
    // Every chip change jumps the grid back to the top; it also runs on first composition, where
    // scrolling an empty grid has no effect.
    LaunchedEffect(selectedCat) { gridState.scrollToItem(0) }

    val adultUnlocked = TvroRepository.adultUnlocked
    val currentContent = content
    // Recomputed only when content, the selected chip or adultUnlocked changes; hidden ids and the
    // blocking flag are read inside, so they are picked up only at those moments. Example: with
    // blocking on, a channel with isAdult true is dropped even under "Toate".
    val visible: List<LiveChannel> = remember(currentContent, selectedCat, adultUnlocked) {
        val hiddenCats = TvroRepository.hiddenRadioCategoryIds()
        val blocking = TvroRepository.adultBlocking()
        val base = (currentContent?.channels ?: emptyList()).filter { ch ->
            ch.categoryId !in hiddenCats && !(blocking && ch.isAdult)
        }
        if (selectedCat == CAT_ALL) base else base.filter { it.categoryId == selectedCat }
    }
    val hasVisible = visible.isNotEmpty()
    // Keyed on emptiness rather than the list, so on TV focus is requested when stations first
    // appear (for example 0 → 12 after a load), not on every filter change that keeps the list
    // non-empty.
    LaunchedEffect(hasVisible) {
        if (TvroRepository.isTelevision && visible.isNotEmpty()) {
            requestInitialFocus(firstFocus)
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack) { Text("← Înapoi") }
                Text(
                    "Radio", modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center,
                )
                // A forced reload keeps current stations on screen, because the spinner branch
                // below needs an empty list.
                TextButton(onClick = { loadRadio(scope, { loading = it }, { error = it }, { content = it }, force = true) }) {
                    Text("Reîncarcă")
                }
            }

            // Chips are hidden by category name here, while the grid filter above uses
            // hiddenRadioCategoryIds.
            val cats = (currentContent?.categories ?: emptyList())
                .filterNot { TvroRepository.isCategoryHidden(it.name) }
            // The chip row appears only with two or more visible categories.
            if (cats.size > 1) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        CategoryChip("Toate", selectedCat == CAT_ALL) { selectedCat = CAT_ALL }
                    }
                    // Category ids serve as lazy keys and must be unique within cats.
                    items(cats, key = { it.id }) { c ->
                        CategoryChip(c.name, selectedCat == c.id) { selectedCat = c.id }
                    }
                }
            }

            when {
                // Branch order matters: the spinner and the error show only when nothing is
                // visible, so a failed or running reload over cached content still shows the grid.
                loading && visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
                error != null && visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(error ?: "", modifier = Modifier.padding(32.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                        TextButton(onClick = { loadRadio(scope, { loading = it }, { error = it }, { content = it }, force = true) }) {
                            Text("Reîncearcă")
                        }
                    }
                }
                visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Nu sunt posturi de radio în abonamentul tău.",
                        modifier = Modifier.padding(32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 132.dp),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // streamId keys must be unique across visible, or the grid throws. onPlay gets
                    // the filtered list, so idx points at the same station in the player's list.
                    itemsIndexed(visible, key = { _, ch -> ch.streamId }) { idx, ch ->
                        // focus pe primul element vizibil pentru navigarea cu D-pad
                        if (idx == 0) {
                            StationTile(ch, { onPlay(visible, idx) }, firstFocus)
                        } else {
                            StationTile(ch, { onPlay(visible, idx) }, null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Starts a load in scope and reports progress, errors and new content through the three setters,
 * so the caller owns the state.
 */
private fun loadRadio(
    scope: CoroutineScope,
    setLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setContent: (LiveContent?) -> Unit,
    force: Boolean,
) {
    // Set synchronously before launching, so the spinner or the cleared error shows on the very
    // next frame.
    setLoading(true)
    setError(null)
    scope.launch {
        val res = TvroRepository.loadLive(force)
        setLoading(false)
        // On success it reads radioContent from the repository, not from res. On failure content
        // is left as it was and a fixed message replaces the exception's details.
        if (res.isSuccess) setContent(TvroRepository.radioContent)
        res.exceptionOrNull()?.let { setError("Nu am putut încărca posturile. Verifică internetul.") }
    }
}

@Composable
internal fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected chip uses the primary container with white text; the others use surfaceVariant.
    TvFocusable(
        onClick = onClick,
        shape = RoundedCornerShape(18.dp),
        containerColor = if (selected) MaterialTheme.colorScheme.primary
                         else MaterialTheme.colorScheme.surfaceVariant,
    ) { _ ->
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (selected) Color.White
                    else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
internal fun StationTile(channel: LiveChannel, onClick: () -> Unit, requester: FocusRequester?) {
    // requester is non-null only for the first grid tile, which receives initial TV focus.
    TvFocusable(
        onClick = onClick,
        focusRequester = requester,
        shape = RoundedCornerShape(12.dp),
    ) { _ ->
        Column(modifier = Modifier) {
            // Placeholder letter: the first non-space character, uppercased, so " jazz fm" gives
            // "J"; a blank name gives empty text.
            val initial: @Composable () -> Unit = {
                Text(
                    channel.name.trimStart().take(1).uppercase(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            // Square logo area whose width follows the grid cell.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // A blank URL skips the image request. A failed load falls back to the same
                // letter, and a small spinner shows while the image loads.
                if (channel.logoUrl.isBlank()) {
                    initial()
                } else {
                    SubcomposeAsyncImage(
                        model = channel.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().padding(14.dp),
                        loading = { CircularProgressIndicator(strokeWidth = 2.dp) },
                        error = { initial() },
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Names are capped at two lines so tiles in a row stay near the same height.
            Text(
                channel.name,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}
