/*
 * Gives the app's screens one place to read settings, panel configuration, loaded content,
 * parental-control state, watch history and playback URLs. init must run first, because it is the
 * only place that sets the lateinit stores and APIs; any later call returns at once. Loaded lists
 * are kept in volatile snapshot fields: a full live list goes through imparte, which publishes
 * separate TV and radio views, and the parental filters and recent-channel lookups then read those
 * views. Playback URLs are built when asked for from the saved server, username and password, and
 * are null if any of the three is missing. Cached lists are written as JSON arrays with short keys
 * and read back by the matching parse functions.
 */
package com.fenterex.player.data

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray
import org.json.JSONObject
import com.fenterex.player.data.checkUrgent as checkUrgentExt
import com.fenterex.player.data.loadLive as loadLiveExt
import com.fenterex.player.data.loadSeries as loadSeriesExt
import com.fenterex.player.data.loadVod as loadVodExt
import com.fenterex.player.data.login as loginExt
import com.fenterex.player.data.refreshConfig as refreshConfigExt
import com.fenterex.player.data.seriesDetail as seriesDetailExt
import com.fenterex.player.data.vodDetail as vodDetailExt

/**
 * Locul unic din care ecranele iau configurația panoului, conținutul
 * (Live, Radio, Filme, Seriale) și URL-urile de redare, construite de la
 * serverul din DNS-ul salvat.
 */
object TvroRepository {

    internal const val TAG = "TVRO"

    private lateinit var appContext: Context
    /**
     * Set only in init, so reading any of these fields before init throws
     * UninitializedPropertyAccessException. They are internal so that other code in the module can
     * use the same instances.
     */
    internal lateinit var prefs: Prefs
    internal lateinit var panel: PanelApi
    internal lateinit var xtream: XtreamApi
    internal lateinit var cache: ContentCache
    private lateinit var history: History
    private lateinit var adult: AdultGuard

    /**
     * Holds the last panel configuration, or null before a refresh and after logout. updateKind,
     * expiryWarningDays and isAdultCategory read it and fall back to their defaults while it is
     * null.
     */
    @Volatile var lastConfig: PanelConfig? = null
        internal set
    /** Eroarea ultimei citiri a anunțurilor urgente. */
    @Volatile var lastUrgentError: String? = null
        internal set
    /** Câte anunțuri urgente a adus API-ul; -1 = nu l-a putut citi. */
    @Volatile var lastUrgentCount: Int = -1
        internal set

    /**
     * These two are written only by imparte and logout, so a TV view and its radio view always
     * come from the same fetch.
     */
    @Volatile var liveContent: LiveContent? = null
        private set
    @Volatile var radioContent: LiveContent? = null
        private set

    /**
     * Unlike the live fields, these have an internal setter, so the VOD and series loaders
     * elsewhere in the module assign them directly.
     */
    @Volatile var vodContent: VodContent? = null
        internal set
    @Volatile var seriesContent: SeriesContent? = null
        internal set

    /**
     * These defaults stay in use until init reads the real package info.
     */
    internal var appVersion: String = "1.0"
    private var appVersionCode: Int = 1
    private var userAgent: String = "TVRO/1.0 (Android)"

    fun init(context: Context) {
        // Keeps the first context, so stores are not rebuilt on a second call. The application
        // context is used so that no activity is kept alive.
        if (this::appContext.isInitialized) return
        appContext = context.applicationContext
        // A null versionName also falls back to "1.0".
        appVersion = try {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: "1.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0"
        }
        appVersionCode = try {
            val pi = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // longVersionCode holds the major part in its upper 32 bits, and toInt keeps only the
            // lower 32. Before API 28 only the deprecated int versionCode exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt()
            else @Suppress("DEPRECATION") pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            1
        }
        // The user agent is built once and passed to both APIs, so it follows the installed
        // version and the device model.
        userAgent = "TVRO/$appVersion (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
        prefs = Prefs(appContext)
        // The panel base URL can be overridden with the tvro.panel system property; without it the
        // built-in default is used.
        panel = PanelApi(userAgent, System.getProperty("tvro.panel", "https://panel.example"))
        xtream = XtreamApi(userAgent)
        cache = ContentCache(appContext)
        history = History(appContext)
        adult = AdultGuard(appContext)
    }

    enum class UpdateKind { NONE, OPTIONAL, REQUIRED }

    /** Numele de utilizator salvat. */
    fun savedUsername(): String? = prefs.username

    /** ID-ul dispozitivului, pentru diagnostic. */
    fun diagnosticsDeviceId(): String = prefs.deviceId

    /**
     * Gives "name (code)" for diagnostics, for example versionName 2.1 with code 21 becomes "2.1
     * (21)".
     */
    fun diagnosticsAppVersion(): String = "$appVersion ($appVersionCode)"

    /** Versiunea instalată, pentru a o compara cu cea anunțată de panou. */
    fun installedVersionCode(): Int = appVersionCode

    /**
     * Ce fel de actualizare cere panoul: niciuna, una opțională sau una
     * obligatorie, din comparația dintre versiunea instalată și cele
     * anunțate de panou.
     */
    fun updateKind(): UpdateKind {
        // The checks run in this order. No config, or a blank updateUrl, means NONE even when the
        // installed code is below the minimum, since there is nowhere to send the user. Example
        // with minVersion 18, latestVersion 22 and forceUpdate false: code 17 gives REQUIRED, code
        // 20 gives OPTIONAL (REQUIRED if forceUpdate were true), and code 22 gives NONE.
        val cfg = lastConfig ?: return UpdateKind.NONE
        if (cfg.updateUrl.isBlank()) return UpdateKind.NONE
        if (appVersionCode < cfg.minVersion) return UpdateKind.REQUIRED
        if (appVersionCode >= cfg.latestVersion) return UpdateKind.NONE
        return if (cfg.forceUpdate) UpdateKind.REQUIRED else UpdateKind.OPTIONAL
    }

    /** Utilizatorul a ales „amân" pentru această versiune. */
    fun updateDismissed(version: Int): Boolean = prefs.getDismissedUpdate() >= version

    /**
     * updateDismissed compares with >=, so dismissing version 22 also hides a prompt for 21 but
     * not for 23.
     */
    fun dismissUpdate(version: Int) {
        prefs.setDismissedUpdate(version)
    }

    fun hasSavedLogin(): Boolean = prefs.hasCredentials()

    /** Ieșire din cont: șterge credențialele, cache-ul și istoricul. */
    fun logout() {
        // Clears both the stored data and the in-memory snapshots, so no screen keeps showing the
        // previous account's lists. The parental PIN and the adultUnlocked flag are not touched
        // here.
        prefs.clearCredentials()
        cache.clear()
        lastConfig = null
        liveContent = null
        radioContent = null
        vodContent = null
        seriesContent = null
        history.clear()
    }

    fun favorites(): List<Int> = prefs.favorites

    // Apelurile de rețea stau fiecare în fișierul ei (RefreshConfig.kt, CheckUrgent.kt, LoadLive.kt,
    // LoadVod.kt, VodDetail.kt, LoadSeries.kt, SeriesDetail.kt, Login.kt); membrii de aici le
    // expun ecranelor fără import.
    suspend fun refreshConfig(): PanelConfig? = refreshConfigExt()

    /**
     * Delegates to the network call. lastUrgentCount and lastUrgentError are assigned elsewhere in
     * the module, not here.
     */
    suspend fun checkUrgent(): List<Announcement> = checkUrgentExt()

    /** A mai văzut utilizatorul acest anunț urgent? */
    fun isAnnouncementSeen(id: Int): Boolean = prefs.isAnnouncementSeen(id)

    /** Câte anunțuri urgente a confirmat deja utilizatorul. */
    fun seenAnnouncementsCount(): Int = prefs.seenAnnouncementsCount()

    /** Curăță confirmările anunțurilor. */
    fun clearSeenAnnouncements() = prefs.clearSeenAnnouncements()

    /** Marchează un anunț urgent ca văzut. */
    fun markAnnouncementSeen(id: Int) = prefs.markAnnouncementSeen(id)

    /** Zilele la care abonamentul cere avertizare; implicit 3, 2, 1. */
    fun expiryWarningDays(): List<Int> =
        lastConfig?.expiryWarningDays ?: listOf(3, 2, 1)

    /** S-a avertizat deja despre expirare azi? */
    fun expiryWarningShownToday(today: String) = prefs.lastExpiryWarningDay == today

    /**
     * The day string is compared for plain equality, so callers must always pass the same format.
     */
    fun markExpiryWarningShown(today: String) { prefs.lastExpiryWarningDay = today }

    /**
     * Returns the list after the toggle, so the caller can update its UI without reading favorites
     * again.
     */
    fun toggleFavorite(streamId: Int): List<Int> = prefs.toggleFavorite(streamId)

    /** Sortarea listei de filme, păstrată între porniri. */
    fun vodSort(): String = prefs.getVodSort()
    fun setVodSort(key: String) { prefs.setVodSort(key) }

    // — Control parental —

    /** Cât ține o deblocare. */
    private val UNLOCK_MINUTES_MS = 15 * 60_000L
    /**
     * Time in milliseconds of the last successful unlock or PIN change; only expireAdultUnlock
     * reads it.
     */
    private var deblocatLa = 0L
    /**
     * Compose state, so screens that read it recompose when content is locked or unlocked.
     */
    var adultUnlocked by mutableStateOf(false)
        private set

    fun hasAdultPin(): Boolean = adult.hasPin()

    fun setAdultPin(pin: String) {
        adult.setPin(pin)
        // Un PIN nou lasă conținutul deblocat; unul gol, nu.
        adultUnlocked = pin.isNotBlank()
        // Starts the 15-minute window from the PIN change, in the same way unlockAdult does.
        deblocatLa = System.currentTimeMillis()
    }

    fun unlockAdult(pin: String): Boolean {
        // A wrong PIN returns false and leaves both the flag and the timestamp as they were.
        if (!adult.checkPin(pin)) return false
        adultUnlocked = true
        deblocatLa = System.currentTimeMillis()
        return true
    }

    /**
     * The timestamp is left as it is; it only matters while the flag is true.
     */
    fun lockAdult() { adultUnlocked = false }

    /** Expiră deblocarea dacă a trecut perioada. */
    fun expireAdultUnlock() {
        // Expiry happens only when this is called; nothing in this object calls it on a timer. The
        // limit is 15 × 60000 = 900000 ms, and the check is strict, so at exactly 900000 ms the
        // unlock still holds.
        if (adultUnlocked && System.currentTimeMillis() - deblocatLa > UNLOCK_MINUTES_MS) {
            adultUnlocked = false
        }
    }

    /** Conținutul acestei categorii e ascuns acum? */
    fun isCategoryHidden(name: String): Boolean {
        if (!adult.hasPin()) return false // fără PIN, nu există blocare de conținut
        // While unlocked, no category is hidden, whatever its name.
        if (adultUnlocked) return false
        return isAdultCategory(name)
    }

    /** Categoria e „pentru adulți" după cuvintele-cheie din configurația panoului? */
    fun isAdultCategory(name: String): Boolean =
        adult.isAdultCategory(name, lastConfig?.adultKeywords ?: emptyList())

    /** E blocare activă acum? */
    fun adultBlocking(): Boolean = adult.hasPin() && !adultUnlocked

    /** ID-urile categoriilor Live ascunse de controlul parental. */
    fun hiddenLiveCategoryIds(): Set<String> {
        // Returns an empty set when the TV view has not been loaded yet, so nothing is filtered
        // out before the content arrives.
        val cats = liveContent?.categories ?: return emptySet()
        return cats.filter { isCategoryHidden(it.name) }.map { it.id }.toSet()
    }

    /** ID-urile categoriilor Radio ascunse de controlul parental. */
    fun hiddenRadioCategoryIds(): Set<String> {
        val cats = radioContent?.categories ?: return emptySet()
        return cats.filter { isCategoryHidden(it.name) }.map { it.id }.toSet()
    }

    /**
     * Uses the same rule as the live and radio versions, applied to the movie categories.
     */
    fun hiddenVodCategoryIds(): Set<String> {
        val cats = vodContent?.categories ?: return emptySet()
        return cats.filter { isCategoryHidden(it.name) }.map { it.id }.toSet()
    }

    fun hiddenSeriesCategoryIds(): Set<String> {
        val cats = seriesContent?.categories ?: return emptySet()
        return cats.filter { isCategoryHidden(it.name) }.map { it.id }.toSet()
    }

    // — Continuă de unde ai rămas —

    /** Categoriile necunoscute se rețin; cele pentru adulți, nu. */
    private fun seRetine(categoryId: String, categorii: List<Pair<String, String>>): Boolean {
        // An id missing from the list is remembered. For example, "77" with categories [("5",
        // "Sport")] returns true, while "5" returns true only if "Sport" matches none of the
        // panel's adult keywords.
        val nume = categorii.firstOrNull { it.first == categoryId }?.second ?: return true
        return !isAdultCategory(nume)
    }

    /** Live și radio se verifică împreună. */
    fun canRememberLive(categoryId: String, isAdult: Boolean = false): Boolean {
        // A caller that already knows the item is adult skips the category lookup.
        if (isAdult) return false
        // Searches TV and radio categories together, because a remembered channel's category may
        // sit in either view.
        val toateCategoriile = (liveContent?.categories ?: emptyList()) +
            (radioContent?.categories ?: emptyList())
        return seRetine(categoryId, toateCategoriile.map { it.id to it.name })
    }

    fun canRememberVod(categoryId: String, isAdult: Boolean = false): Boolean {
        if (isAdult) return false
        return seRetine(categoryId, vodContent?.categories?.map { it.id to it.name } ?: emptyList())
    }

    fun canRememberSeries(categoryId: String, isAdult: Boolean = false): Boolean {
        if (isAdult) return false
        return seRetine(categoryId, seriesContent?.categories?.map { it.id to it.name } ?: emptyList())
    }

    // — Istoricul —

    fun continueWatching(): List<History.Item> = history.continueWatching()

    fun rememberProgress(item: History.Item) = history.remember(item)

    fun forgetProgress(kind: String, id: String) = history.forget(kind, id)

    fun savedPosition(kind: String, id: String): Long = history.positionOf(kind, id)

    fun rememberChannel(streamId: Int) = history.rememberChannel(streamId)

    /** URL-ul recalculat pentru un parcurs neterminat. */
    fun resumeUrl(item: History.Item): String? {
        // Uses the current saved server, so a resume still works after the server address changes.
        val server = prefs.lastDnsUrl ?: return null
        val user = prefs.username ?: return null
        val pass = prefs.password ?: return null
        return when (item.kind) {
            "movie" -> item.id.toIntOrNull()?.let {
                xtream.movieStreamUrl(server, user, pass, it, item.container)
            }
            "episode" -> xtream.episodeStreamUrl(server, user, pass, item.id, item.container)
            else -> null
        }
    }

    /** Ultimele canale deschise, rezolvate în obiecte din grila curentă. */
    fun recentChannels(): List<LiveChannel> {
        // Until live or radio content is loaded, this returns an empty list.
        val toate = (liveContent?.channels ?: emptyList()) + (radioContent?.channels ?: emptyList())
        if (toate.isEmpty()) return emptyList()
        val dupaId = toate.associateBy { it.streamId }
        // Keeps the order from the history. Ids that are no longer in the current grid are
        // dropped.
        return history.recentChannels().mapNotNull { dupaId[it] }
    }

    // — Tema & layout —

    fun themeMode(): String = prefs.themeMode

    fun setThemeMode(mode: String) { prefs.themeMode = mode }

    /** Ultima categorie LIVE deschisă. */
    fun lastLiveCategory(): String = prefs.getLastLiveCategory()
    fun setLastLiveCategory(id: String) { prefs.setLastLiveCategory(id) }

    /** Intro-ul de la deschidere; se poate opri. */
    fun introEnabled(): Boolean = prefs.introEnabled
    fun setIntroEnabled(pornit: Boolean) { prefs.introEnabled = pornit }

    fun palette(): String = prefs.paletteId
    fun setPalette(id: String) { prefs.paletteId = id }

    fun listDensity(): String = prefs.listDensity
    fun setListDensity(nivel: String) { prefs.listDensity = nivel }

    /** Imaginea din spatele aplicației. */
    fun backgroundLevel(): String = prefs.backgroundLevel
    fun setBackgroundLevel(level: String) { prefs.backgroundLevel = level }

    /** Play Next: după un episod, începe singur următorul. */
    fun autoplayNext(): Boolean = prefs.autoplayNext
    fun setAutoplayNext(on: Boolean) { prefs.autoplayNext = on }

    /** Sortarea listei de seriale. */
    fun seriesSort(): String = prefs.getSeriesSort()
    fun setSeriesSort(key: String) { prefs.setSeriesSort(key) }

    /** URL redabil pentru un canal live, de la serverul livrat. */
    fun streamUrl(streamId: Int, hls: Boolean = false): String? {
        // The hls flag is passed on unchanged to the URL builder.
        val server = prefs.lastDnsUrl ?: return null
        val user = prefs.username ?: return null
        val pass = prefs.password ?: return null
        return xtream.liveStreamUrl(server, user, pass, streamId, hls)
    }

    // — Live TV (cache-first) —

    /** Împarte o listă LIVE în Live TV și Radio și publică cele două vederi;
     *  fiecare vede doar categoriile care au posturi de felul ei. */
    internal fun imparte(l: LiveContent): LiveContent {
        // A category is kept in each view that has at least one channel of that kind. For example,
        // category "3" with one TV channel and one radio channel appears in both views, and a
        // category with no channels appears in neither.
        val tv = l.channels.filter { !it.isRadio }
        val radio = l.channels.filter { it.isRadio }
        val catTv = tv.map { it.categoryId }.toHashSet()
        val catRadio = radio.map { it.categoryId }.toHashSet()
        liveContent = LiveContent(l.categories.filter { it.id in catTv }, tv, l.fetchedAt)
        radioContent = LiveContent(l.categories.filter { it.id in catRadio }, radio, l.fetchedAt)
        // Returns the TV view that was just assigned; the radio view is available only through
        // radioContent.
        return liveContent!!
    }

    /**
     * force is passed on unchanged to the loader.
     */
    suspend fun loadLive(force: Boolean = false): Result<LiveContent> = loadLiveExt(force)

    // — VOD: Filme —

    suspend fun loadVod(force: Boolean = false): Result<VodContent> = loadVodExt(force)

    suspend fun vodDetail(vodId: Int): VodDetail? = vodDetailExt(vodId)

    /** URL redabil pentru un film, construit de la serverul livrat. */
    fun movieUrl(movie: VodMovie): String? {
        val server = prefs.lastDnsUrl ?: return null
        val user = prefs.username ?: return null
        val pass = prefs.password ?: return null
        return xtream.movieStreamUrl(server, user, pass, movie.streamId, movie.container)
    }

    // — VOD: Seriale —

    suspend fun loadSeries(force: Boolean = false): Result<SeriesContent> = loadSeriesExt(force)

    suspend fun seriesDetail(seriesId: Int): SeriesDetail? = seriesDetailExt(seriesId)

    /** URL redabil pentru un episod, construit de la serverul livrat. */
    fun episodeUrl(episode: Episode): String? {
        val server = prefs.lastDnsUrl ?: return null
        val user = prefs.username ?: return null
        val pass = prefs.password ?: return null
        return xtream.episodeStreamUrl(server, user, pass, episode.id, episode.container)
    }

    // — Cache: seriale —

    internal fun encodeSeriesCategories(list: List<SeriesCategory>): String {
        // Writes only id and name; parseCachedSeries reads the same keys.
        val array = JSONArray()
        for (category in list) {
            array.put(JSONObject().put("id", category.id).put("name", category.name))
        }
        return array.toString()
    }

    /**
     * The short keys must match the ones parseCachedSeries reads; renaming a key here makes older
     * cached entries read back with default values.
     */
    internal fun encodeSeries(list: List<Series>): String {
        val array = JSONArray()
        for (series in list) {
            array.put(
                JSONObject().put("i", series.seriesId).put("n", series.name)
                    .put("p", series.coverUrl).put("c", series.categoryId).put("r", series.rating)
                    .put("m", series.lastModified).put("ad", series.isAdult)
            )
        }
        return array.toString()
    }

    /**
     * Invalid JSON makes the JSONArray constructor throw JSONException. Entries that are not
     * objects are skipped, and missing fields become "", 0, 0.0 or false.
     */
    internal fun parseCachedSeries(categoriesJson: String, seriesJson: String): SeriesContent {
        val catArray = JSONArray(categoriesJson)
        val categories = ArrayList<SeriesCategory>(catArray.length())
        for (i in 0 until catArray.length()) {
            val o = catArray.optJSONObject(i) ?: continue
            categories += SeriesCategory(o.optString("id"), o.optString("name"))
        }
        val seriesArray = JSONArray(seriesJson)
        val series = ArrayList<Series>(seriesArray.length())
        for (i in 0 until seriesArray.length()) {
            val o = seriesArray.optJSONObject(i) ?: continue
            series += Series(
                o.optInt("i"), o.optString("n"), o.optString("p"), o.optString("c"),
                o.optBoolean("ad", false), o.optDouble("r", 0.0), o.optLong("m", 0L),
            )
        }
        // fetchedAt comes from the cache's value for the series list key, not from the JSON
        // itself.
        return SeriesContent(categories, series, cache.ageOf(ContentCache.SERIES_LIST))
    }

    // — Cache: filme —

    internal fun encodeVodCategories(list: List<VodCategory>): String {
        val array = JSONArray()
        for (category in list) {
            array.put(JSONObject().put("id", category.id).put("name", category.name))
        }
        return array.toString()
    }

    /**
     * The key "x" holds the container; parseCachedVod reads it back as "mp4" when it is absent.
     */
    internal fun encodeVodMovies(list: List<VodMovie>): String {
        val array = JSONArray()
        for (movie in list) {
            array.put(
                JSONObject().put("i", movie.streamId).put("n", movie.name)
                    .put("p", movie.posterUrl).put("c", movie.categoryId).put("x", movie.container)
                    .put("r", movie.rating).put("a", movie.added).put("ad", movie.isAdult)
            )
        }
        return array.toString()
    }

    /**
     * Reads the same keys as encodeVodCategories and encodeVodMovies. Skipped entries and missing
     * fields behave as in parseCachedSeries.
     */
    internal fun parseCachedVod(categoriesJson: String, moviesJson: String): VodContent {
        val catArray = JSONArray(categoriesJson)
        val categories = ArrayList<VodCategory>(catArray.length())
        for (i in 0 until catArray.length()) {
            val o = catArray.optJSONObject(i) ?: continue
            categories += VodCategory(o.optString("id"), o.optString("name"))
        }
        val movieArray = JSONArray(moviesJson)
        val movies = ArrayList<VodMovie>(movieArray.length())
        for (i in 0 until movieArray.length()) {
            val o = movieArray.optJSONObject(i) ?: continue
            movies += VodMovie(
                o.optInt("i"), o.optString("n"), o.optString("p"), o.optString("c"),
                o.optBoolean("ad", false), o.optString("x", "mp4"), o.optDouble("r", 0.0), o.optLong("a", 0L),
            )
        }
        return VodContent(categories, movies, cache.ageOf(ContentCache.VOD_MOVIES))
    }

    // — Cache: live —

    internal fun encodeCategories(list: List<LiveCategory>): String {
        val array = JSONArray()
        for (category in list) {
            array.put(JSONObject().put("id", category.id).put("name", category.name))
        }
        return array.toString()
    }

    /**
     * The key "t" stores the stream type; parseCached relies on it to recognise the current
     * format.
     */
    internal fun encodeChannels(list: List<LiveChannel>): String {
        val array = JSONArray()
        for (channel in list) {
            array.put(
                JSONObject().put("i", channel.streamId).put("n", channel.name)
                    .put("l", channel.logoUrl).put("c", channel.categoryId).put("e", channel.epgId)
                    .put("u", channel.number).put("t", channel.streamType).put("ad", channel.isAdult)
            )
        }
        return array.toString()
    }

    internal fun parseCached(categoriesJson: String, channelsJson: String): LiveContent {
        val catArray = JSONArray(categoriesJson)
        val categories = ArrayList<LiveCategory>(catArray.length())
        for (i in 0 until catArray.length()) {
            val o = catArray.optJSONObject(i) ?: continue
            categories += LiveCategory(o.optString("id"), o.optString("name"))
        }
        val channelArray = JSONArray(channelsJson)
        val channels = ArrayList<LiveChannel>(channelArray.length())
        // A single entry without "t" makes the whole read throw, instead of returning channels
        // with a guessed type.
        for (i in 0 until channelArray.length()) {
            val o = channelArray.optJSONObject(i) ?: continue
            // Cache-ul fără tipul postului e dintr-un format mai vechi.
            if (!o.has("t")) throw IllegalStateException("cache vechi")
            channels += LiveChannel(
                o.optInt("i"), o.optString("n"), o.optString("l"), o.optString("c"),
                o.optString("e"), o.optInt("u"), o.optString("t", "live"), o.optBoolean("ad", false),
            )
        }
        // The result still holds TV and radio together; imparte splits it.
        return LiveContent(categories, channels, cache.ageOf(ContentCache.LIVE_CHANNELS))
    }

    // — Autentificare —

    suspend fun loginWithSaved(): LoginResult {
        // Null or blank saved fields return Failed without any network call. Saved credentials are
        // always logged in again with remember set to true.
        val username = prefs.username
        val password = prefs.password
        if (!username.isNullOrBlank() && !password.isNullOrBlank()) {
            return login(username, password, true)
        }
        return LoginResult.Failed("Nu există date salvate.")
    }

    suspend fun login(username: String, password: String, remember: Boolean = true): LoginResult =
        loginExt(username, password, remember)

    // — Dispozitiv —

    internal fun deviceType(): String {
        // Television UI mode is checked first. Otherwise a smallest width of 600 dp or more gives
        // "tablet", so 600 gives "tablet" and 599 gives "phone".
        val manager = appContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (manager != null && manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return "tv"
        if (appContext.resources.configuration.smallestScreenWidthDp >= 600) return "tablet"
        return "phone"
    }

    /**
     * Matches deviceType's "phone" case: not in television mode and a smallest width below 600 dp.
     */
    fun isPhone(): Boolean {
        if (isTelevision) return false
        return appContext.resources.configuration.smallestScreenWidthDp < 600
    }

    /**
     * Recomputed on every read from the current UI mode, and it needs init to have run.
     */
    val isTelevision: Boolean get() {
        val manager = appContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return manager != null && manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

}
