/*
 * Shows the series catalogue as a searchable, category-filtered and sorted grid of posters,
 * starting from the series content cached in TvroRepository and loading it when that cache is
 * empty. SeriesScreen keeps the filter state (query, category, sort) in composition state and
 * derives the visible list in one remembered computation keyed on that state. It renders a header,
 * category chips, a sort menu with a live count, and then either a status message or the poster
 * grid. The sort choice is the only filter read from and written back to the repository, through
 * its key. Canvas-drawn glyphs and small layout helpers make up the rest of the file.
 */
package com.fenterex.player.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.Series
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.launch

/** Whole-catalogue "Toate" pseudo-category id. */
private const val CAT_ALL = "__all__"

@Composable
fun SeriesScreen(
    onBack: () -> Unit,
    onOpen: (Series) -> Unit,
) {
    // System back runs the same onBack callback as the header back button.
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // Starts from the repository's cached content, so a screen opened after an earlier load
    // renders at once and the first-load effect below makes no call.
    var content by remember { mutableStateOf(TvroRepository.seriesContent) }
    // Starts true only when there is no cached content, so the first frame shows the spinner
    // rather than the empty-category message.
    var loading by remember { mutableStateOf(content == null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Active filters; only the sort order is persisted.
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf(CAT_ALL) }
    // The stored key is mapped back to an enum through SeriesSort.fromKey; the menu below writes
    // option.key, so a choice survives leaving the screen.
    var sort by remember { mutableStateOf(SeriesSort.fromKey(TvroRepository.seriesSort())) }
    var showSortMenu by remember { mutableStateOf(false) }
    // The search field opens only on demand (header magnifier) and then
    // replaces the title row.
    var searching by remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    // Hoisted so the filter-change effect can scroll this same grid back to the top.
    val gridState = rememberLazyGridState()
    // Attached only to the poster at index 0 in the grid below.
    val firstFocus = remember { FocusRequester() }

    // Sets loading and clears error before the coroutine starts, so the spinner and refresh
    // lockout apply at once; force is passed straight to loadSeries.
    fun load(force: Boolean) {
        loading = true
        error = null
        scope.launch {
            // loadSeries returns a Result; a failure leaves the previous content untouched and
            // only sets error.
            val result = TvroRepository.loadSeries(force)
            // Cleared before the success and failure branches, so both outcomes stop the spinner
            // and re-enable the refresh button.
            loading = false
            result
                .onSuccess { content = it }
                .onFailure { error = "Nu am putut încărca lista de seriale. Verifică internetul." }
        }
    }

    // The Unit key runs this once each time the screen enters composition; the null check skips
    // the call when cached content already exists.
    LaunchedEffect(Unit) {
        if (content == null) load(force = false)
    }

    // Focus the search field once it opens — a request on a not-yet-attached
    // FocusRequester throws, so failures are swallowed.
    LaunchedEffect(searching) { if (searching) runCatching { searchFocus.requestFocus() } }
    // Any filter change jumps the grid back to the first row.
    LaunchedEffect(category, query, sort) { gridState.scrollToItem(0) }

    // Read outside remember so it can act as a key: unlocking adult content recomputes the list
    // even when no filter has changed.
    val adultUnlocked = TvroRepository.adultUnlocked
    val visible = remember(content, query, category, sort, adultUnlocked) {
        // The hidden category ids and the adult-blocking flag are read inside the calculation, so
        // they are only re-read when one of the remember keys changes.
        val hidden = TvroRepository.hiddenSeriesCategoryIds()
        val blockAdult = TvroRepository.adultBlocking()
        val base = (content?.series ?: emptyList()).filter {
            it.categoryId !in hidden && !(blockAdult && it.isAdult)
        }
        // CAT_ALL skips the category filter; any other value keeps only series whose categoryId
        // equals it exactly.
        val byCategory = if (category == CAT_ALL) base else base.filter { it.categoryId == category }
        // The query is trimmed and lowercased, and each name is lowercased, giving a
        // case-insensitive substring match: "  lost " matches "Lost Girl". A whitespace-only query
        // counts as empty, so nothing is filtered out.
        val needle = query.trim().lowercase()
        val filtered = if (needle.isEmpty()) byCategory
            else byCategory.filter { it.name.lowercase().contains(needle) }
        // "Newest": real recency only when the feed exposes sortable
        // lastModified times; otherwise fall back to descending `series_id`.
        when (sort) {
            // A single positive lastModified is enough to pick recency. Series whose value is 0
            // then sink below every dated one, and equal times are ordered by name.
            SeriesSort.NEWEST -> if (filtered.any { it.lastModified > 0 })
                filtered.sortedWith(compareByDescending<Series> { it.lastModified }.thenBy { it.name })
                else filtered.sortedWith(compareByDescending<Series> { it.seriesId })
            // byTitle compares names with the Romanian collator, so accented letters sort by
            // locale rules rather than by code point.
            SeriesSort.NAME_AZ -> filtered.sortedWith(byTitle)
            SeriesSort.NAME_ZA -> filtered.sortedWith(byTitle.reversed())
            // Highest rating first; equal ratings fall back to a plain String comparison of names,
            // not the collator.
            SeriesSort.RATING -> filtered.sortedWith(
                compareByDescending<Series> { it.rating }.thenBy { it.name },
            )
        }
    }

    // TV: park initial focus on the first poster (not the header back button)
    // so there's no click-to-reach-the-grid. No-op off-TV or while empty.
    LaunchedEffect(visible.isNotEmpty()) {
        // Keyed on isNotEmpty rather than on the list, so this reruns only when the grid switches
        // between empty and non-empty, not on every filter or sort change.
        if (TvroRepository.isTelevision && visible.isNotEmpty()) requestInitialFocus(firstFocus)
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Insets the content from system bars and centres the column, whose width is capped at
        // 1100dp on wide screens.
        Box(Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = 1100.dp).fillMaxWidth()) {
            // ---- Header: back + title + search + refresh ----
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (searching) {
                    // Search mode: an inline field replaces the title row.
                    Spacer(Modifier.width(10.dp))
                    SearchGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(10.dp))
                    // The decoration box draws the placeholder underneath inner(), and only while
                    // the query is empty, so it vanishes with the first typed character.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                        ),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        modifier = Modifier.weight(1f).focusRequester(searchFocus),
                        decorationBox = { inner ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                if (query.isEmpty()) {
                                    Text(
                                        "Caută un serial",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                }
                                inner()
                            }
                        },
                    )
                    // Clearing the query as well as leaving search mode removes the text filter,
                    // because query stays in effect even when the field is hidden.
                    TextButton(onClick = { query = ""; searching = false }) {
                        CloseGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                } else {
                    TextButton(onClick = onBack) {
                        BackGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text(
                        "Seriale",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                    // A 48dp box with 12dp padding leaves a 24dp area in which the 20dp glyph is
                    // centred, and TvFocusable makes the button reachable by D-pad.
                    TvFocusable(onClick = { searching = true }, shape = RoundedCornerShape(10.dp)) {
                        Box(
                            Modifier.size(48.dp).padding(12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            SearchGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // Disabled while a load is running, so repeated presses cannot start
                    // overlapping forced loads.
                    TextButton(onClick = { load(force = true) }, enabled = !loading) {
                        Text("Reîncarcă")
                    }
                }
            }

            // ---- Category chips ----
            val categories = (content?.categories ?: emptyList()).filter {
                // Chips are hidden by category name through isCategoryHidden, while series are
                // hidden by category id in the list calculation above.
                !TvroRepository.isCategoryHidden(it.name)
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    // The "Toate" chip is always first and always present, even before content
                    // arrives.
                    CategoryChip("Toate", category == CAT_ALL) { category = CAT_ALL }
                }
                // Choosing a chip stores its id; that changes a remember key and a scroll-effect
                // key, so the list recomputes and the grid jumps to the top.
                items(categories) { cat ->
                    CategoryChip(cat.name, category == cat.id) { category = cat.id }
                }
            }

            // ---- Sort menu + live count ----
            Row(
                Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Box gives the dropdown menu an anchor, so it opens at the sort pill.
                Box {
                    Row(
                        Modifier.clip(RoundedCornerShape(16.dp))
                            .clickable { showSortMenu = true }
                            .padding(start = 10.dp, end = 10.dp, top = 6.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SortGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            sort.label,
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "⌄",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    DropdownMenu(
                        expanded = showSortMenu,
                        onDismissRequest = { showSortMenu = false },
                    ) {
                        // The menu lists every SeriesSort entry in declaration order and tints the
                        // current one with the primary colour. A click applies the option,
                        // persists its key and closes the menu.
                        SeriesSort.entries.forEach { option ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        option.label,
                                        color = if (option == sort) MaterialTheme.colorScheme.primary
                                            else MaterialTheme.colorScheme.onSurface,
                                    )
                                },
                                onClick = {
                                    sort = option
                                    TvroRepository.setSeriesSort(option.key)
                                    showSortMenu = false
                                },
                            )
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                // The count is hidden until content exists, so a first load never shows "0
                // seriale".
                if (content != null) {
                    Text(
                        countLabel(visible.size),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // Order matters: the spinner and the error only appear when there is no content. A
            // refresh or failed reload over existing content keeps the grid and its count on
            // screen.
            when {
                loading && content == null -> CenterMessage { CircularProgressIndicator() }
                error != null && content == null -> CenterMessage {
                    Text(
                        error ?: "",
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    TextButton(onClick = { load(force = true) }) { Text("Încearcă din nou") }
                }
                // Reached for an empty category as well as for a query with no match; the blank
                // check picks the matching wording.
                visible.isEmpty() -> CenterMessage {
                    Text(
                        if (query.isBlank()) "Categoria asta e goală."
                        else "Niciun serial nu se potrivește cu „$query”.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 116.dp),
                    state = gridState,
                    contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // With Adaptive(116dp) and 10dp spacing, a full 1100dp column (1072dp after
                    // padding) gives (1072+10)/(116+10), floored to 8 columns. Keys are seriesId,
                    // so re-sorting moves items by identity, and ids must be unique within the
                    // visible list.
                    itemsIndexed(visible, key = { _, s -> s.seriesId }) { index, series ->
                        SeriesPoster(
                            series,
                            onClick = { onOpen(series) },
                            // TV: park initial focus on the first poster so
                            // there's no click-to-reach-the-grid.
                            focusRequester = if (index == 0) firstFocus else null,
                        )
                    }
                }
            }
        }
        }
    }
}

// Poster at 2:3 with the title beneath and an optional rating line.
@Composable
internal fun SeriesPoster(
    series: Series,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
) {
    // The whole poster, title and rating are a single focus/click target; focusRequester is
    // non-null only for the first grid cell.
    TvFocusable(onClick = onClick, shape = RoundedCornerShape(10.dp), focusRequester = focusRequester) {
        Column {
            val posterShape = RoundedCornerShape(10.dp)
            // Height follows the cell width at 2:3, so a cell about 125dp wide gives a poster
            // about 188dp tall, with the same rounded clip as the focus shape.
            Box(
                Modifier.fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .clip(posterShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant, posterShape),
                contentAlignment = Alignment.Center,
            ) {
                // A blank URL skips the image request entirely; the same glyph also serves as the
                // loading and error placeholder, so every state has a visual.
                if (series.coverUrl.isBlank()) {
                    SeriesGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    SubcomposeAsyncImage(
                        model = series.coverUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        loading = { SeriesGlyph(MaterialTheme.colorScheme.onSurfaceVariant) },
                        error = { SeriesGlyph(MaterialTheme.colorScheme.onSurfaceVariant) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                series.name,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The rating line appears only for positive ratings. Locale.ROOT keeps a dot decimal
            // separator whatever the device locale, so 8.04 shows as "★ 8.0".
            if (series.rating > 0) {
                Text(
                    "★ " + "%.1f".format(Locale.ROOT, series.rating),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Built once at file level and wrapped as a Comparator<String>, so byTitle reuses the same
 * Romanian collator for every sort.
 */
private val roCollator = Collator.getInstance(Locale.forLanguageTag("ro-RO"))
    .let { c -> Comparator { a: String, b: String -> c.compare(a, b) } }
private val byTitle = Comparator<Series> { a, b -> roCollator.compare(a.name, b.name) }

/**
 * One is singular; every other count, zero included, uses the plural with Romanian digit grouping,
 * so 1234 gives "1.234 seriale".
 */
private fun countLabel(n: Int): String =
    if (n == 1) "1 serial" else String.format(Locale.forLanguageTag("ro-RO"), "%,d seriale", n)

// Vector series/search/sort glyphs drawn on a Canvas.
@Composable
internal fun SeriesGlyph(tint: Color) = Canvas(Modifier.size(34.dp)) {
    // All coordinates are fractions of the 34dp canvas, so the drawing scales with its size. The
    // frame spans 22% to 78% of the height, and the two antennae meet the top of the frame near
    // the centre.
    val w = size.width
    val h = size.height
    // Drawn at 55% opacity, so it reads as a faint placeholder on the poster background.
    val stroke = tint.copy(alpha = 0.55f)
    // Screen frame.
    drawRect(
        stroke,
        topLeft = Offset(0f, h * 0.22f),
        size = Size(w, h * 0.56f),
        style = Stroke(width = w * 0.06f),
    )
    // Antennae.
    drawLine(stroke, Offset(w * 0.28f, h * 0.06f),
        Offset(w * 0.46f, h * 0.22f), strokeWidth = w * 0.05f)
    drawLine(stroke, Offset(w * 0.72f, h * 0.06f),
        Offset(w * 0.54f, h * 0.22f), strokeWidth = w * 0.05f)
}

@Composable
internal fun SearchGlyph(tint: Color) = Canvas(Modifier.size(20.dp)) {
    // Radius is 33% of the smaller side and the centre sits at 42%/42%; on the 20dp canvas that
    // gives a 6.6dp radius.
    val r = size.minDimension * 0.33f
    val c = Offset(size.width * 0.42f, size.height * 0.42f)
    drawCircle(tint, radius = r, center = c, style = Stroke(width = size.minDimension * 0.11f))
    // The handle starts r*0.72 along each axis, about 1.02r along the diagonal, so it begins at
    // the ring's edge and runs to the 92% corner.
    drawLine(
        tint,
        start = Offset(c.x + r * 0.72f, c.y + r * 0.72f),
        end = Offset(size.width * 0.92f, size.height * 0.92f),
        strokeWidth = size.minDimension * 0.13f,
    )
}

// Back and close are plain characters; only their colour comes from the caller.
@Composable
private fun BackGlyph(tint: Color) = Text("‹  Înapoi", color = tint)

@Composable
private fun CloseGlyph(tint: Color) = Text("✕", color = tint, style = MaterialTheme.typography.titleMedium)

@Composable
private fun SortGlyph(tint: Color) = Canvas(Modifier.size(16.dp)) {
    // Three bars, each 12% of the height tall, with tops at 16%, 46% and 76%, so the last ends at
    // 88%. Their widths shrink from 100% through 68% to 36% to suggest ordering.
    val bar = size.height * 0.12f
    listOf(1.0f, 0.68f, 0.36f).forEachIndexed { i, frac ->
        drawRect(
            tint,
            topLeft = Offset(0f, size.height * (0.16f + i * 0.30f)),
            size = Size(size.width * frac, bar),
        )
    }
}

// ---- Shared helpers -------------------------------------------------------

@Composable
internal fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected chip uses the primary colour with white text; unselected chips use the
    // surface-variant pair from the theme.
    val bg = if (selected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    TvFocusable(onClick = onClick, containerColor = bg, shape = RoundedCornerShape(18.dp)) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
            color = fg,
            maxLines = 1,
        )
    }
}

@Composable
private fun CenterMessage(content: @Composable () -> Unit) {
    // Fills the space left below the header and centres its children both ways inside 32dp of
    // padding, for the spinner, the error with its retry button, and the empty messages.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
