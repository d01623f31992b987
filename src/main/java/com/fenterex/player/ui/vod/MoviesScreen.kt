/*
 * Shows the VOD movie catalogue from TvroRepository as a searchable, category-filtered and sorted
 * poster grid, with a sort menu and a result count. MoviesScreen keeps all of its UI state in
 * remembered Compose state. load() fetches the catalogue on the composition's coroutine scope and
 * writes back content, error and loading. A single remembered filtered list is rebuilt from
 * content, query, category, sort and the adult-unlock flag, and it feeds both the count label and
 * the grid. Filter changes scroll the grid back to the top, and on TV the first poster is focused
 * once the list has items; the smaller composables below draw posters, chips and Canvas icons for
 * the screen.
 */
package com.fenterex.player.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.VodMovie
import com.fenterex.player.ui.tv.TvFocusable
import com.fenterex.player.ui.tv.requestInitialFocus
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Sentinel category value meaning "no category filter". It is compared against real categoryId
 * values, so it only behaves as "all" while no real category uses this id.
 */
private const val CAT_ALL = "__all__"

/**
 * Locale-aware collator, so title ordering follows Romanian collation rather than plain code-point
 * comparison of the strings.
 */
private val roCollator: Collator =
    Collator.getInstance(Locale.forLanguageTag("ro-RO"))
/**
 * Used only by NAME_AZ and, reversed, by NAME_ZA. The NEWEST and RATING tie-breaks use plain
 * String ordering on name, not this collator.
 */
private val byTitle: Comparator<VodMovie> =
    Comparator { a, b -> roCollator.compare(a.name, b.name) }

/**
 * onBack is called by both the system back gesture and the ← button. onOpen is handed to the grid
 * item builder together with the filtered list.
 */
@Composable
fun MoviesScreen(onBack: () -> Unit, onOpen: (VodMovie) -> Unit) {
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // Seeded from the repository's current vodContent, so reopening the screen shows an already
    // loaded list at once. loading starts true only when nothing is there yet.
    var content by remember { mutableStateOf(TvroRepository.vodContent) }
    var loading by remember { mutableStateOf(content == null) }
    var error by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    // Kept as a State holder as well as a delegate, because the holder itself is passed to
    // CategoryItemContent in the chip row while category reads and writes the same value here.
    val categoryState = remember { mutableStateOf<String?>(CAT_ALL) }
    var category by categoryState
    // The initial sort comes from the persisted key via MovieSort.fromKey. The sort menu saves the
    // new choice back with setVodSort.
    var sort by remember { mutableStateOf(MovieSort.fromKey(TvroRepository.vodSort())) }
    var searching by remember { mutableStateOf(false) }
    var sortMenu by remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    val gridState = rememberLazyGridState()
    // Focusul TV inițial cade pe primul poster.
    val firstPosterFocus = remember { FocusRequester() }

    // Sets loading and clears error at once, then fetches on the composition scope. On failure
    // content is left unchanged, so an earlier list keeps showing. loading is reset after either
    // outcome. force is false for the first load and true for the refresh and retry buttons.
    fun load(force: Boolean) {
        loading = true; error = null
        scope.launch {
            TvroRepository.loadVod(force).onSuccess { content = it }.onFailure {
                error = "Nu am putut încărca lista de filme. Verifică internetul."
            }
            loading = false
        }
    }

    // Fetches only when no content was cached when the screen was entered.
    LaunchedEffect(Unit) { if (content == null) load(false) }
    // requestFocus can throw if the field is not yet attached to the focus system; runCatching
    // keeps that from crashing the screen.
    LaunchedEffect(searching) { if (searching) runCatching { searchFocus.requestFocus() } }
    // La schimbarea filtrelor/căutării grila revine sus.
    LaunchedEffect(query, category, sort) { gridState.scrollToItem(0) }

    // Filmele din categoriile ascunse și cele pentru adulți (când blocarea e
    // activă) nu se arată.
    val adultUnlocked = TvroRepository.adultUnlocked
    // cheiat și pe adultUnlocked: după deblocare lista se recalculează
    val filtered: List<VodMovie> = remember(content, query, category, sort, adultUnlocked) {
        // Hidden category ids and adult blocking are read inside the remember block, not used as
        // keys. A change to them alone does not rebuild the list until content, query, category,
        // sort or adultUnlocked changes.
        val categoryHide = TvroRepository.hiddenVodCategoryIds()
        val adultBlocked = TvroRepository.adultBlocking()
        // Steps run in a fixed order: hidden categories and adult titles are removed, then the
        // chosen category, then the title search, then the sort. Null content yields an empty
        // list.
        val base = (content?.movies ?: emptyList()).filter {
            it.categoryId !in categoryHide && !(adultBlocked && it.isAdult)
        }
        // The search is a case-insensitive substring match on name only, after trimming. For
        // example, "  matrix " matches "The Matrix Reloaded". A blank query skips the search
        // filter.
        val q = query.trim().lowercase()
        val inCat = if (category != CAT_ALL) base.filter { it.categoryId == category } else base
        val shown = if (q.isEmpty()) inCat else inCat.filter { it.name.lowercase().contains(q) }
        // NEWEST = added desc; fallback pe stream_id desc când câmpul `added`
        // lipsește.
        // la egalitate ordonează după nume
        when (sort) {
            MovieSort.NEWEST -> {
                // If any movie has a positive added value, all are sorted by added descending with
                // ties by name, so undated ones go last; for example, added values 300, 0, 200
                // become 300, 200, 0. If none has one, streamId descending is used instead.
                if (shown.any { it.added > 0L }) {
                    shown.sortedWith(compareByDescending<VodMovie> { it.added }.thenBy { it.name })
                } else {
                    shown.sortedByDescending { it.streamId }
                }
            }
            MovieSort.NAME_AZ -> shown.sortedWith(byTitle)
            // Reversing the collator comparator gives Z–A under the same Romanian collation.
            MovieSort.NAME_ZA -> shown.sortedWith(byTitle.reversed())
            // Highest rating first; equal ratings fall back to plain name order.
            MovieSort.RATING -> shown.sortedWith(compareByDescending<VodMovie> { it.rating }.thenBy { it.name })
        }
    }

    // Pe TV focusul inițial cade pe primul afiș când lista are elemente.
    LaunchedEffect(filtered.isNotEmpty()) {
        if (TvroRepository.isTelevision && filtered.isNotEmpty()) {
            firstPosterFocus.requestInitialFocus()
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
        // Content width is capped at 1100dp and centered by the enclosing Box's TopCenter
        // alignment.
        Column(Modifier.widthIn(max = 1100.dp).fillMaxWidth()) {
            // Bara de sus: fie titlul, fie câmpul de căutare.
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                if (searching) {
                    Spacer(Modifier.width(10.dp))
                    SearchGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(10.dp))
                    BasicTextField(
                        value = query, onValueChange = { query = it }, singleLine = true,
                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        modifier = Modifier.weight(1f).focusRequester(searchFocus),
                        decorationBox = { inner ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                if (query.isEmpty()) Text("Caută un film", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                inner()
                            }
                        },
                    )
                    // Closing the search also clears the query, so the full list comes back.
                    TextButton(onClick = { searching = false; query = "" }) { Text("⌄") }
                } else {
                    TextButton(onClick = onBack) { Text("←") }
                    Text("Filme", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f), textAlign = TextAlign.Center, maxLines = 1)
                    TvFocusable(onClick = { searching = true }, shape = RoundedCornerShape(10.dp)) {
                        Box(Modifier.padding(10.dp)) { SearchGlyph(MaterialTheme.colorScheme.onSurface) }
                    }
                    // Disabled while a load runs, which stops a second refresh from starting
                    // another load at the same time.
                    TextButton(onClick = { load(true) }, enabled = !loading) { Text("↻") }
                }
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { CategoryChip("Toate", category == CAT_ALL) { category = CAT_ALL } }
                // Chips are hidden by category name via isCategoryHidden, while movies were hidden
                // by id via hiddenVodCategoryIds; these are two separate checks.
                val cats = content?.categories?.filter { !TvroRepository.isCategoryHidden(it.name) } ?: emptyList()
                items(cats.size, contentType = ItemContentTypes(NoContentType, cats)) { i -> CategoryItemContent(cats, categoryState)(this, i) }
            }
            Row(Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, end = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    Row(
                        Modifier.clip(RoundedCornerShape(16.dp)).clickable { sortMenu = true }.padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SortGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(8.dp))
                        Text(sort.label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
                        Spacer(Modifier.width(4.dp))
                        Text("⌄", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                        MovieSort.entries.forEach { mode ->
                            DropdownMenuItem(
                                text = {
                                    Text(mode.label, color = if (mode == sort) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                                },
                                onClick = { sort = mode; TvroRepository.setVodSort(mode.key); sortMenu = false },
                            )
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                // The count is shown only once content exists, so no count appears during the
                // first load.
                if (content != null) {
                    Text(countLabel(filtered.size), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
            }
            Spacer(Modifier.height(8.dp))

            // Branch order matters. The loading and error messages appear only while nothing has
            // been loaded. Once content exists, a failed refresh keeps showing the list and its
            // error text is not displayed.
            when {
                loading && content == null -> CenterMessage { Text("Se încarcă lista...", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                error != null && content == null -> CenterMessage {
                    Text(error ?: "", color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                    TextButton(onClick = { load(true) }) { Text("Reîncearcă") }
                }
                filtered.isEmpty() -> CenterMessage {
                    Text(
                        if (query.isNotBlank()) "Niciun film nu se potrivește cu „$query”." else "Categoria asta e goală.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(116.dp),
                    state = gridState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Adaptive(116dp) fits as many columns as have at least 116dp: at the 1100dp
                    // cap, 1072dp inside padding with 10dp gaps gives (1072+10)/(116+10) = 8
                    // columns. Keys are streamIds, so each streamId must be unique within
                    // filtered, because lazy layouts reject duplicate keys.
                    items(filtered.size, key = IndexedItemKeys({ _, m -> (m as VodMovie).streamId }, filtered), contentType = IndexedItemContentTypes(filtered)) { i ->
                        // afișul 0 primește focusul inițial de pe TV
                        MovieGridItemContent(filtered, onOpen, firstPosterFocus)(this, i)
                    }
                }
            }
        }
        }
    }
}

@Composable
internal fun MoviePoster(movie: VodMovie, onClick: () -> Unit, focusRequester: FocusRequester? = null) {
    // focusRequester is optional and is passed straight to TvFocusable, so only a caller that
    // supplies one can move focus to this poster.
    TvFocusable(onClick = onClick, shape = RoundedCornerShape(10.dp), focusRequester = focusRequester) {
        Column {
            // A fixed 2:3 box with its own background keeps every cell the same height and gives
            // the placeholder glyph a frame.
            Box(
                Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // A blank URL skips the image request entirely. The loading and error states show
                // the same film glyph, so a broken URL looks like a poster that is missing.
                if (movie.posterUrl.isBlank()) {
                    FilmGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    SubcomposeAsyncImage(
                        model = movie.posterUrl,
                        contentDescription = null,
                        loading = { FilmGlyph(MaterialTheme.colorScheme.onSurfaceVariant) },
                        error = { FilmGlyph(MaterialTheme.colorScheme.onSurfaceVariant) },
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(movie.name, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A rating appears only when it is positive. Locale.ROOT keeps a dot decimal
            // separator, for example 6.666 becomes "★ 6.7".
            if (movie.rating > 0.0) Text("★ ${String.format(Locale.ROOT, "%.1f", movie.rating)}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun FilmGlyph(tint: Color) {
    // The strip takes 62% of the height and is centered vertically; in the 34dp canvas it is about
    // 21.1dp tall with its top at about 6.5dp. Its outline stroke is 6% of the width.
    Canvas(Modifier.size(34.dp)) {
        val w = size.width; val h = size.height
        val stripH = h * 0.62f
        val top = (h - stripH) / 2f
        drawRect(tint.copy(alpha = 0.55f), topLeft = Offset(0f, top), size = Size(w, stripH), style = Stroke(w * 0.06f))
        val hole = w * 0.10f
        val holeH = stripH * 0.13f
        // There are four pairs of sprocket holes at 12%, 36%, 60% and 84% across. Top holes start
        // 10% into the strip and bottom holes start at 77%; since they are 13% tall, they end at
        // 90%, which mirrors the top margin.
        listOf(0.12f, 0.36f, 0.60f, 0.84f).forEach { x ->
            drawRect(tint.copy(alpha = 0.55f), topLeft = Offset(x * w, top + stripH * 0.1f), size = Size(hole, holeH))
            drawRect(tint.copy(alpha = 0.55f), topLeft = Offset(x * w, top + 0.77f * stripH), size = Size(hole, holeH))
        }
    }
}

@Composable
internal fun SearchGlyph(tint: Color) {
    Canvas(Modifier.size(20.dp)) {
        // The lens has radius 33% of the smaller side and is centered at 42% on each axis. The
        // handle starts at r*0.72 on both axes, close to the rim on the diagonal since 0.72*√2 ≈
        // 1.02, and runs to 92% of the size.
        val r = size.minDimension * 0.33f
        val cx = size.width * 0.42f; val cy = size.height * 0.42f
        drawCircle(tint, radius = r, center = Offset(cx, cy), style = Stroke(size.minDimension * 0.11f))
        drawLine(tint, Offset(cx + r * 0.72f, cy + r * 0.72f), Offset(size.width * 0.92f, size.height * 0.92f), strokeWidth = size.minDimension * 0.13f)
    }
}

@Composable
private fun SortGlyph(tint: Color) {
    Canvas(Modifier.size(16.dp)) {
        val h = size.height
        // Three bars at 100%, 68% and 36% of the width, each 12% of the height tall, with tops at
        // 16%, 46% and 76%.
        listOf(1f, 0.68f, 0.36f).forEachIndexed { i, f ->
            drawRect(tint, topLeft = Offset(0f, h * (0.16f + i * 0.30f)), size = Size(size.width * f, h * 0.12f))
        }
    }
}

@Composable
internal fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip uses the primary color with white text whatever the theme. Unselected chips
    // use the surfaceVariant colors.
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    TvFocusable(onClick = onClick, shape = RoundedCornerShape(18.dp), containerColor = bg) {
        Text(label, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), style = MaterialTheme.typography.labelLarge, color = fg, maxLines = 1)
    }
}

@Composable
private fun CenterMessage(content: @Composable () -> Unit) {
    // Fills the remaining space and centers whatever message content it is given.
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { content() }
}

/**
 * Returns the singular form only for exactly 1. Otherwise it uses the plural with digits grouped
 * by the Romanian locale, so 0 gives "0 filme" and thousands are grouped.
 */
private fun countLabel(n: Int) = if (n == 1) "1 film" else "%,d filme".format(Locale.forLanguageTag("ro-RO"), n)
