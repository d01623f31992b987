/*
 * Builds the home screen: a scrolling page with the logo, the section bar, the subscription card,
 * announcement cards and up to four horizontal content rows. HomeScreen takes cached live, movie
 * and series content from TvroRepository and loads whatever is missing once, on first composition.
 * It then derives the rows from that state with remember blocks keyed on the content and the adult
 * flag. Every navigation step leaves through the callbacks it is given, while the Back key and the
 * logo's long press only toggle local dialog state. The subscription helpers turn an epoch-seconds
 * expiry into whole days left, a color and a status line.
 */
package com.fenterex.player.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenterex.player.R
import com.fenterex.player.data.Announcement
import com.fenterex.player.data.History
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.Series
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.VodMovie
import com.fenterex.player.data.XtreamAccount
import com.fenterex.player.ui.theme.TVROTheme
import com.fenterex.player.ui.theme.stateCritical
import com.fenterex.player.ui.theme.stateGood
import com.fenterex.player.ui.theme.stateHot
import com.fenterex.player.ui.theme.stateMid
import com.fenterex.player.ui.theme.stateOk
import com.fenterex.player.ui.theme.stateWarn
import com.fenterex.player.ui.tv.TvConfirmDialog
import com.fenterex.player.ui.tv.requestInitialFocus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

private val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Închide")
}

private val markSeenLabel: @Composable RowScope.() -> Unit = {
    Text("Uită anunțurile văzute", color = MaterialTheme.colorScheme.primary)
}

private val diagnosticLabel: @Composable () -> Unit = {
    Text("Diagnostic")
}

// Previzualizare cu date demo.
@Preview(showBackground = true, backgroundColor = 0xFF0A0A0A)
@Composable
fun HomeScreenPreview() {
    // Feeds demo data and ten no-op callbacks. The third account argument is an epoch-seconds time
    // five days ahead, now/1000 + 5 × 86400 = now/1000 + 432000.
    HomeScreen(
        XtreamAccount(
            "demo123",
            "Active",
            System.currentTimeMillis() / 1000 + 5 * 86400,
            false,
            1,
            2,
            "http://api.example",
            1
        ),
        listOf(
            Announcement(
                1,
                "Mentenanță",
                "Marți între 02:00 și 04:00.",
                "warning",
                "banner"
            )
        ),
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    )
}


/**
 * Keeps only dialog flags and content state of its own. Everything else is read from
 * TvroRepository or passed in, and every user action ends in one of the callbacks.
 */
@Composable
fun HomeScreen(
    account: XtreamAccount,
    announcements: List<Announcement>,
    onOpenLiveTv: () -> Unit,
    onOpenMovies: () -> Unit,
    onOpenSeries: () -> Unit,
    onOpenRadio: () -> Unit,
    onOpenSettings: () -> Unit,
    onPlayChannel: (LiveChannel) -> Unit,
    onOpenMovie: (VodMovie) -> Unit,
    onOpenSeriesItem: (Series) -> Unit,
    onResume: (History.Item) -> Unit,
    onExit: () -> Unit,
) {
    // Set by a long press on the wordmark and cleared by the dialog's dismiss.
    var showDiagnostics by remember { mutableStateOf(false) }
    // Back pe ecranul de pornire cere confirmare înainte de ieșire.
    var showExitDialog by remember { mutableStateOf(false) }
    // Registered without an enabled flag, so while HomeScreen is composed every Back press opens
    // the exit dialog. Only the dialog's confirm button calls onExit, after clearing the flag.
    BackHandler { showExitDialog = true }

    if (showExitDialog) {
        TvConfirmDialog(
            title = "Ieși din TVRO?",
            message = "Aplicația se închide. Rămâi logat — data viitoare intri direct.",
            confirmLabel = "Ieși",
            cancelLabel = "Rămân",
            onConfirm = {
                showExitDialog = false
                onExit()
            },
            onCancel = { showExitDialog = false },
        )
    }

    // NavBar attaches this requester to the active section, acasa here. Only on televisions is it
    // handed to requestInitialFocus, once, when the screen is first composed.
    val navRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        if (TvroRepository.isTelevision) requestInitialFocus(navRequester)
    }

    if (showDiagnostics) {
        DiagnosticsDialog(serverUrl = account.serverUrl, onDismiss = { showDiagnostics = false })
    }

    // Read here only as a remember key, so the rows derived below are recomputed when its value
    // differs at a later composition.
    val adult = TvroRepository.adultUnlocked

    // Conținutul vine din memoria repository-ului sau se descarcă dacă nu e.
    var live by remember { mutableStateOf(TvroRepository.liveContent) }
    var vod by remember { mutableStateOf(TvroRepository.vodContent) }
    var series by remember { mutableStateOf(TvroRepository.seriesContent) }

    // Loads the missing kinds one after another, skipping those already cached. A failed load
    // leaves its value null and is not retried here. A success replaces the state, which
    // recomputes every row keyed on it.
    LaunchedEffect(Unit) {
        if (live == null) TvroRepository.loadLive().onSuccess { live = it }
        if (vod == null) TvroRepository.loadVod().onSuccess { vod = it }
        if (series == null) TvroRepository.loadSeries().onSuccess { series = it }
    }

    // Keyed only on adult, so the list is taken once and again only when adult changes, not when
    // history changes while this screen stays composed.
    val history = remember(adult) { TvroRepository.continueWatching() }
    // Recomputed when live content arrives or adult changes.
    val recentChannels = remember(live, adult) { TvroRepository.recentChannels() }

    // Cele mai recente 20 de filme/seriale vizibile, ordonate după `added`/`last_modified`.
    val recentMovies = remember(vod, adult) {
        // Hidden category ids and adult blocking are read inside the block, so changing only them
        // does not recompute the row. A recompute needs a change in vod or adult.
        val hidden = TvroRepository.hiddenVodCategoryIds()
        val hideAdult = TvroRepository.adultBlocking()
        // A missing catalog gives an empty list. A movie stays only if its category is not hidden
        // and, while adult blocking is on, it is not adult. With 35 movies passing the filter, the
        // 20 newest are kept.
        vod?.movies.orEmpty()
            .filter { it.categoryId !in hidden && (!hideAdult || !it.isAdult) }
            .sortedByDescending { it.added }
            .take(20)
    }
    val recentSeries = remember(series, adult) {
        val hidden = TvroRepository.hiddenSeriesCategoryIds()
        val hideAdult = TvroRepository.adultBlocking()
        // Same filter as movies, but ordered by lastModified so recently updated series come
        // first.
        series?.series.orEmpty()
            .filter { it.categoryId !in hidden && (!hideAdult || !it.isAdult) }
            .sortedByDescending { it.lastModified }
            .take(20)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn first in the Box, so it lies behind the scrolling column.
            TricolorBackground(level = TvroRepository.backgroundLevel())
            // safeDrawingPadding keeps content clear of system bars and cutouts. The whole page
            // scrolls vertically, while each content row scrolls horizontally on its own.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .verticalScroll(rememberScrollState()),
            ) {
                // Wordmark mic în colțul stânga-sus (long-press pe el → diagnostice)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the long press does something, opening diagnostics. A plain tap does
                    // nothing.
                    SmallWordmark(onLongPress = { showDiagnostics = true })
                }
                Spacer(Modifier.height(6.dp))

                // The acasa key has no branch, so choosing the home section from here does
                // nothing.
                NavBar(
                    active = "acasa",
                    onSelect = { key ->
                        when (key) {
                            "live" -> onOpenLiveTv()
                            "filme" -> onOpenMovies()
                            "seriale" -> onOpenSeries()
                            "radio" -> onOpenRadio()
                        }
                    },
                    onSettings = onOpenSettings,
                    initialFocus = navRequester,
                )

                Spacer(Modifier.height(12.dp))
                // Cardurile de abonament/anunțuri au margine laterală; rândurile
                // orizontale de mai jos ocupă toată lățimea.
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    // The 20dp side padding matches ContentRow's inner padding, which keeps these
                    // cards aligned with row titles.
                    SubscriptionCard(account)
                }

                // Every announcement passed in is shown, in list order, each 10dp below the
                // previous card.
                announcements.forEach { ann ->
                    Spacer(Modifier.height(10.dp))
                    Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                        AnnouncementCard(ann)
                    }
                }

                Spacer(Modifier.height(24.dp))

                // Each row appears only when its list is non-empty, in this order: history,
                // channels, movies, series.
                if (history.isNotEmpty()) {
                    ContentRow(title = "Continuă de unde ai rămas") {
                        // Keys must be unique within a LazyRow. History keys are built from kind
                        // followed by id, so items of different kinds that share an id get
                        // different keys.
                        items(history.size, key = HistoryItemsKeyLambda({ "${it.kind}${it.id}" }, history), contentType = HistoryItemsContentTypeLambda(HistoryItemsNullLambda, history)) { i ->
                            HistoryItemsItemContent(history, onResume)(this, i)
                        }
                    }
                }

                if (recentChannels.isNotEmpty()) {
                    ContentRow(title = "Ultimele canale", onSeeAll = onOpenLiveTv) {
                        // Channels are keyed by streamId, and the row's See all link opens the
                        // live section, just as the nav bar does.
                        items(recentChannels.size, key = ChannelItemsKeyLambda({ it.streamId }, recentChannels), contentType = ChannelItemsContentTypeLambda(ChannelItemsNullLambda, recentChannels)) { i ->
                            ChannelItemsItemContent(recentChannels, onPlayChannel)(this, i)
                        }
                    }
                }

                if (recentMovies.isNotEmpty()) {
                    ContentRow(title = "Filme adăugate recent", onSeeAll = onOpenMovies) {
                        // Movies are keyed by streamId, and each card opens through onOpenMovie.
                        items(recentMovies.size, key = MovieItemsKeyLambda({ it.streamId }, recentMovies), contentType = MovieItemsContentTypeLambda(MovieItemsNullLambda, recentMovies)) { i ->
                            MovieItemsItemContent(recentMovies, onOpenMovie)(this, i)
                        }
                    }
                }

                if (recentSeries.isNotEmpty()) {
                    ContentRow(title = "Seriale actualizate", onSeeAll = onOpenSeries) {
                        // Series are keyed by seriesId, and each card opens through
                        // onOpenSeriesItem.
                        items(recentSeries.size, key = SeriesItemsKeyLambda({ it.seriesId }, recentSeries), contentType = SeriesItemsContentTypeLambda(SeriesItemsNullLambda, recentSeries)) { i ->
                            SeriesItemContent(recentSeries, onOpenSeriesItem)(this, i)
                        }
                    }
                }

                // Mesaj în locul rândurilor când niciunul nu are date.
                if (history.isEmpty() && recentChannels.isEmpty() && recentMovies.isEmpty() && recentSeries.isEmpty()) {
                    // The text depends on vod and series only, not on live. Once both are non-null
                    // it invites picking a section; until then it shows a loading message.
                    val waiting = vod != null && series != null
                    Text(
                        text = if (waiting) "Alege o secțiune din bara de sus ca să începi."
                        else "Se încarcă...",
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                // Versiunea curentă — jos-centru, discretă.
                Text(
                    text = "v${TvroRepository.diagnosticsAppVersion()}",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

// MARK: - Card abonament

@Composable
private fun SubscriptionCard(account: XtreamAccount) {
    val expiresAt = account.expiresAt
    // days is null with no expiry date, 0 once expired, and otherwise whole days rounded up. The
    // same value drives both the dot color and the status text.
    val days = daysLeft(expiresAt)
    val dot = expiryColor(days)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp))
            .padding(18.dp),
    ) {
        // Linia 1 — status, cu punct colorat.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 10dp spacer with a 5dp corner radius draws the round status dot.
            Spacer(Modifier.size(10.dp).background(dot, RoundedCornerShape(5.dp)))
            Spacer(Modifier.size(9.dp))
            Text(text = statusText(account, days), color = dot, style = MaterialTheme.typography.titleMedium)
        }
        // Linia 2 — detalii cont.
        Spacer(Modifier.height(6.dp))
        // Joins the username, an optional trial marker and active/max connections. User u on a
        // trial using 1 of 2 connections gives u  ·  cont de probă  ·  1/2 conexiuni.
        val detail = buildString {
            append(account.username)
            if (account.isTrial) append("  ·  cont de probă")
            append("  ·  ${account.activeConnections}/${account.maxConnections} conexiuni")
        }
        Text(text = detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // The expiry line appears only when a date is known.
        expiresAt?.let {
            Spacer(Modifier.height(2.dp))
            Text("Expiră pe ${formatDate(it)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

// `expires_at` e epoch în SECUNDE. `null` = abonament fără dată (tratăm ca OK).
fun daysLeft(expiresAt: Long?): Int? {
    expiresAt ?: return null
    // Converts the seconds to milliseconds before subtracting from the current time.
    val deltaMs = expiresAt * 1000 - System.currentTimeMillis()
    // A deadline that has passed, or is exactly now, gives 0 and never a negative count.
    if (deltaMs <= 0) return 0
    // Any remainder counts as a full day. 1.5 days left is 129,600,000 ms, which divided by
    // 86,400,000 gives 1.5 and rounds up to 2.
    return ceil(deltaMs.toDouble() / 86_400_000.0).toInt()
}

// Paleta: ≤1 zi critic, 2-3 hot, 4 warn, 5 mid, ≤7 good, altfel ok.
fun expiryColor(days: Int?): Color = when {
    // Conditions are checked in order, so each one only sees what earlier ones let through. For
    // example, 6 reaches good only after the 5 check fails. Null counts as ok, and any negative
    // value as critical.
    days == null -> stateOk
    days <= 1 -> stateCritical
    days <= 3 -> stateHot
    days == 4 -> stateWarn
    days == 5 -> stateMid
    days <= 7 -> stateGood
    else -> stateOk
}

private fun statusText(account: XtreamAccount, days: Int?): String {
    // Any status other than Active, ignoring case, wins over the day count and is shown lowercased
    // after Abonament.
    if (!account.status.equals("Active", ignoreCase = true)) {
        return "Abonament ${account.status.lowercase()}"
    }
    // 0 reads as expired, 1 uses the singular, and any other count the plural, so 12 gives mai ai
    // 12 zile.
    return when (days) {
        null -> "Abonament activ"
        0 -> "Abonamentul a expirat"
        1 -> "Abonament activ · mai ai 1 zi"
        else -> "Abonament activ · mai ai $days zile"
    }
}

private fun formatDate(epochSeconds: Long): String {
    // Formats day, full month name and year in Romanian. The seconds become milliseconds, and the
    // date follows the device's default time zone.
    val fmt = SimpleDateFormat("d MMMM yyyy", Locale("ro", "RO"))
    return fmt.format(Date(epochSeconds * 1000))
}

// MARK: - Card anunț

@Composable
private fun AnnouncementCard(ann: Announcement) {
    // The accent colors both the border and the title. Any type other than critical or warning
    // uses the theme primary.
    val accent: Color = when (ann.type) {
        "critical" -> stateCritical
        "warning" -> stateWarn
        else -> MaterialTheme.colorScheme.primary
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .border(1.dp, accent, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        Text(text = ann.title, color = accent, style = MaterialTheme.typography.titleMedium)
        // A blank message leaves only the title, without the extra spacer.
        if (ann.message.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(text = ann.message, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

// MARK: - Wordmark mic (logo) + dialog diagnostice

@Composable
private fun SmallWordmark(onLongPress: () -> Unit) {
    // pointerInput is keyed on Unit, so the gesture detector is set up once and keeps the
    // onLongPress it first received.
    Image(
        painter = painterResource(id = R.drawable.tvro_logo),
        contentDescription = "TVRO",
        modifier = Modifier
            .height(40.dp)
            .pointerInput(Unit) { detectTapGestures(onLongPress = { onLongPress() }) }
    )
}

@Composable
fun DiagnosticsDialog(serverUrl: String, onDismiss: () -> Unit) {
    // Each row reads TvroRepository directly. The reset button clears seen announcements and then
    // closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Diagnostice") },
        text = {
            Column {
                DiagRow("Server", serverUrl)
                // A missing config or country falls back to necunoscută.
                DiagRow("Țară", TvroRepository.lastConfig?.detectedCountry ?: "necunoscută")
                DiagRow("Versiune", TvroRepository.diagnosticsAppVersion())
                // Only the first 12 characters of the device id are shown; a shorter id is shown
                // whole.
                DiagRow("Dispozitiv", TvroRepository.diagnosticsDeviceId().take(12))
                val n = TvroRepository.lastUrgentCount
                // A negative count reads neverificat; any other count is shown together with the
                // number of seen announcements.
                val urgent = if (n < 0) "neverificat" else "$n urgente"
                DiagRow("Anunțuri", "$urgent · ${TvroRepository.seenAnnouncementsCount()} văzute")
                // The error row appears only when an error is stored.
                TvroRepository.lastUrgentError?.let { DiagRow("Eroare", it) }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { TvroRepository.clearSeenAnnouncements(); onDismiss() }) {
                    Text("Resetează anunțurile văzute")
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Închide") } },
    )
}

@Composable
private fun DiagRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // The fixed 96dp label column starts every value at the same left edge.
        Text(label, modifier = Modifier.width(96.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}

// MARK: - Preview (doar TV)

@Preview(name = "Home TV", device = Devices.TV_1080p, showBackground = true, backgroundColor = 0xFF0E1116)
@Composable
private fun HomePreview() {
    TVROTheme(darkTheme = true) {}
}
