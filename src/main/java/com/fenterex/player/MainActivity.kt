/*
 * MainActivity initialises the repository, applies the saved theme and palette, shows an intro
 * overlay when allowed, and hands the rest of the UI to TvroApp. TvroApp is a state-driven router.
 * It starts in Checking, tries the saved login, and moves to NeedsLogin or Ready. Once Ready, one
 * loop polls urgent announcements every 30 s and another refreshes config every 5 min while
 * nothing is playing. The screen shown is picked by a fixed priority chain over the player, detail
 * and open-screen states, with Notices and UpdateGate drawn on top.
 */
package com.fenterex.player

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import com.fenterex.player.data.Announcement
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.data.LoginResult
import com.fenterex.player.data.Series
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.VodMovie
import com.fenterex.player.data.XtreamAccount
import com.fenterex.player.ui.LockOrientation
import com.fenterex.player.ui.home.HomeScreen
import com.fenterex.player.ui.home.daysLeft
import com.fenterex.player.ui.intro.IntroOverlay
import com.fenterex.player.ui.intro.IntroState
import com.fenterex.player.ui.intro.introDisponibil
import com.fenterex.player.ui.live.LiveTvScreen
import com.fenterex.player.ui.login.LoginScreen
import com.fenterex.player.ui.notice.AnnouncementDialog
import com.fenterex.player.ui.notice.ExpiryDialog
import com.fenterex.player.ui.notice.todayKey
import com.fenterex.player.ui.player.MoviePlayerScreen
import com.fenterex.player.ui.player.PlayItem
import com.fenterex.player.ui.player.PlayerScreen
import com.fenterex.player.ui.radio.RadioScreen
import com.fenterex.player.ui.series.SeriesDetailScreen
import com.fenterex.player.ui.series.SeriesScreen
import com.fenterex.player.ui.settings.SettingsScreen
import com.fenterex.player.ui.theme.TVROTheme
import com.fenterex.player.ui.update.UpdateGate
import com.fenterex.player.ui.vod.MovieDetailScreen
import com.fenterex.player.ui.vod.MoviesScreen

class MainActivity : ComponentActivity() {

    // Dacă overlay-ul de intro e afișat; se activează în onStart.
    private val animatie = mutableStateOf(false)

    override fun onStop() {
        super.onStop()
        // Ieșirea din aplicație blochează din nou conținutul 18+
        TvroRepository.lockAdult()
        IntroState.amPlecat()
    }

    override fun onStart() {
        super.onStart()
        // This check runs on every onStart, not only at launch, so returning from the background
        // can show the intro again. The three conditions short-circuit, so introEnabled is only
        // consulted when the first two pass.
        if (introDisponibil(this) && IntroState.trebuieRulat() &&
            TvroRepository.introEnabled()
        ) {
            animatie.value = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because the composition reads themeMode() and palette() from
        // the repository on its first pass.
        TvroRepository.init(this)
        enableEdgeToEdge()
        setContent {
            // The stored value only seeds the saved state; the callbacks below update both the
            // state and storage. Any mode other than "light" or "dark" follows the system setting.
            var theme by rememberSaveable { mutableStateOf(TvroRepository.themeMode()) }
            val dark = when (theme) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            var palette by rememberSaveable { mutableStateOf(TvroRepository.palette()) }
            TVROTheme(darkTheme = dark, paletaId = palette) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    TvroApp(
                        themeMode = theme,
                        onThemeMode = { theme = it; TvroRepository.setThemeMode(it) },
                        paleta = palette,
                        onPaleta = { palette = it; TvroRepository.setPalette(it) },
                        onExit = { finish() }
                    )
                    // The overlay is drawn after TvroApp in the same Box, so it covers the whole
                    // app.
                    if (animatie.value) {
                        IntroOverlay {
                            IntroState.marcheazaRulat()
                            animatie.value = false
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TvroApp(
    themeMode: String,
    onThemeMode: (String) -> Unit,
    paleta: String,
    onPaleta: (String) -> Unit,
    onExit: () -> Unit,
) {
    // appState uses remember, not rememberSaveable, so a recreated activity restarts at Checking
    // and repeats the saved login, while the open-screen flags below survive.
    var appState by remember { mutableStateOf<AppState>(AppState.Checking) }
    // Ecrane deschise (jos de intrările de redare, care au totdeauna prioritate)
    var liveTvOpen by rememberSaveable { mutableStateOf(false) }
    var moviesOpen by rememberSaveable { mutableStateOf(false) }
    var seriesOpen by rememberSaveable { mutableStateOf(false) }
    var radioOpen by rememberSaveable { mutableStateOf(false) }
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    // This pairs the channel list with the start index. The radio screen reuses this state, so it
    // plays through PlayerScreen as well.
    var playingLive by remember { mutableStateOf<Pair<List<LiveChannel>, Int>?>(null) }
    var playingMovie by remember { mutableStateOf<VodMovie?>(null) }
    var playingSeries by remember { mutableStateOf<Series?>(null) }
    var playingVod by remember { mutableStateOf<PlayingVod?>(null) }
    var announcements by remember { mutableStateOf<List<Announcement>>(emptyList()) }
    var urgentAnnouncements by remember { mutableStateOf<List<Announcement>>(emptyList()) }

    // Poarta 1: login cu credențialele salvate
    LaunchedEffect(Unit) {
        // With nothing saved, the network login is skipped and the login screen opens with an
        // empty username.
        if (!TvroRepository.hasSavedLogin()) {
            appState = AppState.NeedsLogin(""); return@LaunchedEffect
        }
        // Any non-Success result sends the user to login, prefilled with the saved username, or ""
        // when none is stored.
        when (val r = TvroRepository.loginWithSaved()) {
            is LoginResult.Success -> {
                // loginWithSaved a populat config
                announcements = TvroRepository.lastConfig?.announcements ?: emptyList()
                appState = AppState.Ready(r.account)
            }
            else -> appState = AppState.NeedsLogin(TvroRepository.savedUsername() ?: "")
        }
    }

    // Anunțuri urgente — polling la ~30s după ready
    val logat = appState is AppState.Ready
    // Keyed on logat, so logout cancels the endless loop, and a new Ready state starts it again.
    // Each tick replaces the urgent list rather than appending to it.
    LaunchedEffect(logat) {
        if (!logat) return@LaunchedEffect
        while (true) {
            urgentAnnouncements = TvroRepository.checkUrgent()
            TvroRepository.expireAdultUnlock()
            delay(30_000)
        }
    }

    // Config refresh periodic — la ~5 min, doar când nu rulează playerul
    val noPlayback = playingLive == null && playingVod == null
    // Also keyed on noPlayback, so starting or stopping a player restarts the effect and the first
    // refresh comes 5 min after the latest change. A null refresh result keeps the previous
    // announcements.
    LaunchedEffect(logat, noPlayback) {
        if (!logat) return@LaunchedEffect
        delay(300_000)  // primul check după 5 min
        while (true) {
            // This reads the current state on each tick, so a refresh is skipped whenever a player
            // is open at that moment.
            if (playingLive == null && playingVod == null) {
                val fresh = TvroRepository.refreshConfig()
                if (fresh != null) announcements = fresh.announcements
            }
            delay(300_000)  // 5 min
        }
    }

    when (val st = appState) {
        AppState.Checking -> SplashScreen()
        is AppState.NeedsLogin -> {
            // Pe telefon forțează portrait pentru login
            LockOrientation(
                if (TvroRepository.isPhone()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            )
            // The username carried by NeedsLogin is passed as initialServer.
            LoginScreen(
                initialServer = st.username,
                onLoginSuccess = { account ->
                    // config-ul vine din login
                    announcements = TvroRepository.lastConfig?.announcements ?: emptyList()
                    appState = AppState.Ready(account)
                },
            )
        }
        is AppState.Ready -> {
            val account = st.account
            // Forțează landscape pentru TV/STB
            LockOrientation(
                if (TvroRepository.isTelevision) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                val live = playingLive; val vod = playingVod
                val movie = playingMovie; val series = playingSeries
                val playerOpen = live != null || vod != null
                // The order is the priority: VOD player, live player, movie detail, series detail,
                // then the open flags, then home. Players cover screens without clearing their
                // flags, so back returns to the screen beneath. For example, playing from
                // MovieDetailScreen sets playingVod while playingMovie stays set, and onBack
                // clears only playingVod, so the detail screen shows again.
                when {
                    vod != null ->
                        MoviePlayerScreen(vod.items, vod.index, onBack = { playingVod = null }, startAtMs = vod.startAtMs)
                    live != null ->
                        PlayerScreen(channels = live.first, startIndex = live.second, onBack = { playingLive = null })
                    // A one-item list starting at index 0. The kind is left empty when the
                    // repository does not allow remembering this category or adult item.
                    movie != null -> MovieDetailScreen(
                        movie = movie, onBack = { playingMovie = null },
                        onPlay = { m ->
                            val canRemember = TvroRepository.canRememberVod(m.categoryId, m.isAdult)
                            playingVod = PlayingVod(
                                listOf(PlayItem(m.name, TvroRepository.movieUrl(m), kind = if (canRemember) "movie" else "", id = m.streamId.toString(), posterUrl = m.posterUrl, container = m.container)),
                                0)
                        },
                    )
                    // Every episode becomes a PlayItem titled like "Name · S1E3", and playback
                    // starts at the chosen idx, so the player can move through the whole list.
                    series != null -> SeriesDetailScreen(
                        series = series, onBack = { playingSeries = null },
                        onPlayEpisode = { eps, idx ->
                            val canRemember = TvroRepository.canRememberSeries(series.categoryId, series.isAdult)
                            playingVod = PlayingVod(
                                eps.map { ep -> PlayItem("${series.name} · S${ep.season}E${ep.number}", TvroRepository.episodeUrl(ep), kind = if (canRemember) "episode" else "", id = ep.id, posterUrl = series.coverUrl, container = ep.container) },
                                idx)
                        },
                    )
                    moviesOpen -> MoviesScreen(onBack = { moviesOpen = false }, onOpen = { playingMovie = it })
                    seriesOpen -> SeriesScreen(onBack = { seriesOpen = false }, onOpen = { playingSeries = it })
                    // Logout clears every player state and open flag before going to NeedsLogin.
                    // Without this, these remember states would reopen the old screens after the
                    // next login in the same composition.
                    settingsOpen -> SettingsScreen(
                        server = account.serverUrl,
                        currentTheme = themeMode, onThemeSelect = onThemeMode,
                        currentPalette = paleta, onPaletteSelect = onPaleta,
                        onBack = { settingsOpen = false },
                        onLogout = { TvroRepository.logout(); playingLive = null; playingVod = null; playingMovie = null; playingSeries = null; liveTvOpen = false; moviesOpen = false; seriesOpen = false; radioOpen = false; settingsOpen = false; appState = AppState.NeedsLogin("") },
                    )
                    liveTvOpen -> LiveTvScreen(onBack = { liveTvOpen = false }, onPlayChannel = { ch, idx -> playingLive = ch to idx })
                    radioOpen -> RadioScreen(onBack = { radioOpen = false }, onPlay = { st, idx -> playingLive = st to idx })
                    else -> HomeScreen(account = account,
                        announcements = announcements.filter { it.display == "banner" },
                        onOpenLiveTv = { liveTvOpen = true }, onOpenMovies = { moviesOpen = true }, onOpenSeries = { seriesOpen = true },
                        onOpenRadio = { radioOpen = true }, onOpenSettings = { settingsOpen = true },
                        onPlayChannel = { ch ->
                            // Reia canalul în lista canalelor recente (primul, dacă nu e găsit).
                            val list = TvroRepository.recentChannels()
                            playingLive = list to list.indexOfFirst { it.streamId == ch.streamId }.coerceAtLeast(0)
                        },
                        onOpenMovie = { m -> playingMovie = m }, onOpenSeriesItem = { s -> playingSeries = s },
                        onResume = { rv ->
                            TvroRepository.resumeUrl(rv)?.let { url ->
                                playingVod = PlayingVod(listOf(PlayItem(rv.title, url, kind = rv.kind, id = rv.id, posterUrl = rv.posterUrl, container = rv.container)), 0, rv.positionMs)
                            }
                        },
                        onExit = onExit,
                    )
                }
                // distinctBy keeps the first occurrence, so a regular announcement wins over an
                // urgent one with the same id.
                val allAnnouncements = (announcements + urgentAnnouncements).distinctBy { it.id }
                // This is drawn after the active screen, so its dialogs appear above it.
                Notices(account = account, announcements = allAnnouncements, playerOpen = playerOpen)
                // Verificare actualizare
                UpdateGate(playerOpen = playerOpen)
                // Anunțăm intro-ul dacă playerul e deschis.
                LaunchedEffect(playerOpen) {
                    // This runs again each time playerOpen changes and keeps IntroState's flag in
                    // step with the player.
                    IntroState.playerDeschis = playerOpen
                }
            }
        }
    }
}

@Composable
private fun SplashScreen() {
    // An empty background shown only while the saved login is being checked.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { Box(contentAlignment = Alignment.Center) {} }
}

/** Anunțuri importante (o singură dată) + notificare expirare abonament (ecran principal). */
@Composable
private fun Notices(account: XtreamAccount, announcements: List<Announcement>, playerOpen: Boolean) {
    // The queue is rebuilt whenever the announcements argument changes. Banners are excluded
    // because home shows them, and so are ids already marked seen.
    var queue by remember(announcements) { mutableStateOf(announcements.filter { it.display != "banner" && !TvroRepository.isAnnouncementSeen(it.id) }) }
    var expiryDismissed by remember { mutableStateOf(false) }

    // While a player is open, only "overlay" items qualify. For example, with queue [popup A,
    // overlay B] and the player open, B shows first and A waits until the player closes.
    val current = queue.firstOrNull { it.display == "overlay" || !playerOpen }
    if (current != null) {
        // Dismissing marks the item seen and drops it from the queue. The return keeps the expiry
        // dialog hidden until no announcement qualifies.
        AnnouncementDialog(current) { TvroRepository.markAnnouncementSeen(current.id); queue = queue.filterNot { it.id == current.id } }
        return
    }
    // Expirare: arată pre-expirare configurate + expirat (zi ≤0) o dată pe zi (skip pe player)
    val days = daysLeft(account.expiresAt)
    val today = todayKey()
    // This falls back to 3 when no warning days are configured.
    val maxDays = TvroRepository.expiryWarningDays().maxOrNull() ?: 3
    // With warning days [7, 3, 1]: days = 3 warns, 5 does not (not in the list), 10 does not
    // (above 7), and 0 or -2 warn. With an empty list, only days ≤ 0 warn.
    val shouldWarn = days != null && days <= maxDays && (days in TvroRepository.expiryWarningDays() || days <= 0)
    // The warning is shown at most once per day through todayKey. expiryDismissed also hides it
    // for the rest of this composition. days cannot be null here, because shouldWarn is false when
    // it is.
    if (shouldWarn && !TvroRepository.expiryWarningShownToday(today) && !expiryDismissed && !playerOpen) {
        // The support URL becomes "" when there is no config.
        ExpiryDialog(daysLeft = days!!, supportUrl = TvroRepository.lastConfig?.supportUrl.orEmpty()) {
            TvroRepository.markExpiryWarningShown(today); expiryDismissed = true
        }
    }
}
