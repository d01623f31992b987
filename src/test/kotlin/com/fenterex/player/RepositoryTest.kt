/*
 * Calls TvroRepository directly inside runBlocking, with the panel and stream servers stubbed, and
 * reads back what the repository posted to the panel. It covers choosing a stream server at login
 * and reporting the outcome, the order memory, disk cache and server in the content loaders, and
 * the adult PIN, unlock timeout and remember rules. Private state is reached by reflection:
 * unlockedSince moves the unlock start back, and forgetMemory drops the in-memory content.
 */
package com.fenterex.player

import com.fenterex.player.data.LoginResult
import com.fenterex.player.data.TvroRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.ConnectException

/** Moves the start of the current adult unlock back by [minutes]. */
fun unlockedSince(minutes: Long) = TvroRepository::class.java.getDeclaredField("deblocatLa")
    .apply { isAccessible = true }.set(TvroRepository, System.currentTimeMillis() - minutes * 60_000)

class RepositoryTest : AppTest() {
    // Port 1 on loopback accepts no connections, so logins and loads against it fail with a
    // refused connection.
    private val dead = "http://127.0.0.1:1"

    private fun posted(path: String) = stubs.panel.posts.filter { it.first.endsWith(path) }.map { JSONObject(it.second) }
    private fun failures() = posted("dns-failure").map { it.getInt("dns_server_id") to it.getString("error_type") }

    @Test
    fun loginSkipsADeadServerReportsBothAndThenStartsWithTheWorkingOne() = runBlocking {
        // Server 2 is tried first and refused, which is reported as connection_refused. Server 1
        // then succeeds, is reported as working and gets the device registered. Without the
        // remember flag nothing is saved.
        val r = TvroRepository.login("ion.popescu", "carpati24", false) as LoginResult.Success
        assertEquals(1, r.account.dnsId)
        assertEquals(stubs.xtreamUrl, r.account.serverUrl)
        assertEquals(listOf(2 to "connection_refused"), failures())
        assertEquals(listOf(1), posted("dns-ok").map { it.getInt("dns_server_id") })
        assertEquals("ion.popescu", posted("device/register").single().getString("xtream_username"))
        assertFalse(TvroRepository.hasSavedLogin())

        stubs.panel.posts.clear()
        // The second login posts no failure, so the dead server is not tried this time.
        assertTrue(TvroRepository.login("ion.popescu", "carpati24", true) is LoginResult.Success)
        assertEquals(emptyList<Any>(), failures())
        assertTrue(TvroRepository.hasSavedLogin())
    }

    @Test
    fun wrongCredentialsStopTheSearchAndSaveNothingAndNoServerSaysWhy() = runBlocking {
        // The working server first: the dead one after it must not be tried.
        stubs.panel.config.getJSONArray("dns_servers").getJSONObject(0).put("priority", 3)
        // A rejected password ends the search at server 1: only auth_failed is posted, no device
        // is registered, and neither the login nor a server address is saved.
        assertEquals(LoginResult.BadCredentials, TvroRepository.login("ion.popescu", "gresit", true))
        assertEquals(listOf(1 to "auth_failed"), failures())
        assertTrue(posted("device/register").isEmpty())
        assertFalse(TvroRepository.hasSavedLogin())
        assertNull(TvroRepository.prefs.lastDnsUrl)

        // A list holding only a refused server gives a different message than an empty server
        // list.
        stubs.panel.config.put("dns_servers", JSONArray().put(JSONObject().put("id", 2).put("url", dead)))
        assertEquals(LoginResult.NoServer("Conexiunea a fost refuzată de server."), TvroRepository.login("ion.popescu", "carpati24", true))
        stubs.panel.config.put("dns_servers", JSONArray())
        assertEquals(
            LoginResult.NoServer("Nu am putut obține adresa serverului. Verifică internetul și încearcă din nou."),
            TvroRepository.login("ion.popescu", "carpati24", true),
        )
    }

    private fun forgetMemory() = listOf("liveContent", "radioContent", "vodContent", "seriesContent").forEach {
        TvroRepository::class.java.getDeclaredField(it).apply { isAccessible = true }.set(TvroRepository, null)
    }

    // Sets the modification time of every file under filesDir/cache back by the given hours. The
    // directory must exist, because listFiles() is asserted non-null.
    private fun ageCache(hours: Long) = File(context.filesDir, "cache").listFiles()!!
        .forEach { it.setLastModified(System.currentTimeMillis() - hours * 3_600_000) }

    @Test
    fun loadersUseMemoryThenTwelveHourCacheThenServerAndAnyCacheWhenTheServerFails() = runBlocking {
        savedLogin()
        val loaders = mapOf<String, suspend (Boolean) -> Result<Long>>(
            "get_live_streams" to { f -> TvroRepository.loadLive(f).map { it.fetchedAt } },
            "get_vod_streams" to { f -> TvroRepository.loadVod(f).map { it.fetchedAt } },
            "get_series" to { f -> TvroRepository.loadSeries(f).map { it.fetchedAt } },
        )
        for ((action, load) in loaders) {
            // Requests are counted from before this loader's turn, so earlier turns add nothing to
            // its hits.
            val before = stubs.xtream.requests.count { it.endsWith("action=$action") }
            val hits = { stubs.xtream.requests.count { it.endsWith("action=$action") } - before }
            load(false).getOrThrow(); forgetMemory(); load(false).getOrThrow()
            // A 13-hour-old disk cache does not matter while the content is still held in memory.
            ageCache(13); load(false).getOrThrow()
            assertEquals(action, 1, hits()) // the server, then the disk cache, then memory
            load(true); assertEquals(action, 2, hits())
            // With memory dropped and the disk copy 13 hours old, which is past twelve hours, the
            // server is asked again: 3.
            ageCache(13); forgetMemory(); load(false); assertEquals(action, 3, hits())
        }

        TvroRepository.prefs.lastDnsUrl = dead
        ageCache(100)
        forgetMemory()
        // With the server dead, even a forced load falls back to a 100-hour-old cache. Its
        // fetchedAt is older than 99 hours, which shows the cached data came back rather than a
        // fresh fetch.
        for (load in loaders.values) assertTrue(load(true).getOrThrow() < System.currentTimeMillis() - 99 * 3_600_000)
        TvroRepository.cache.clear()
        forgetMemory()
        for (load in loaders.values) assertTrue(load(false).exceptionOrNull() is ConnectException)
        TvroRepository.logout()
        // After logout the loader fails with this message rather than with a connection error.
        assertEquals("Nu ești conectat.", TvroRepository.loadVod(false).exceptionOrNull()?.message)
    }

    @Test
    fun liveSplitsOffRadioAndTheAdultRulesFollowPinUnlockAndKeywords() = runBlocking {
        stubs.panel.config.put("adult_keywords", "xxx, acțiune, documentare")
        savedLogin()
        // Loading live also fills radioContent: category 20 and its channels are split off from
        // the TV lists.
        val tv = TvroRepository.loadLive().getOrThrow()
        val radio = TvroRepository.radioContent!!
        assertEquals(listOf("1", "2", "3"), tv.categories.map { it.id })
        assertEquals(listOf(101, 102, 103, 111, 112, 121), tv.channels.map { it.streamId })
        assertEquals(listOf("20"), radio.categories.map { it.id })
        assertEquals(listOf(201, 202, 203), radio.channels.map { it.streamId })
        TvroRepository.loadVod().getOrThrow(); TvroRepository.loadSeries().getOrThrow()

        // Without a PIN nothing is hidden; a new PIN leaves content unlocked.
        assertFalse(TvroRepository.isCategoryHidden("XXX Adulți") || TvroRepository.adultBlocking())
        TvroRepository.setAdultPin("1234")
        assertFalse(TvroRepository.isCategoryHidden("XXX Adulți") || TvroRepository.adultBlocking())
        // Once locked, one category per content type is hidden: 3 for live, 11 for movies and 31
        // for series.
        TvroRepository.lockAdult()
        assertTrue(TvroRepository.adultBlocking())
        assertEquals(setOf("3"), TvroRepository.hiddenLiveCategoryIds())
        assertEquals(setOf("11"), TvroRepository.hiddenVodCategoryIds())
        assertEquals(setOf("31"), TvroRepository.hiddenSeriesCategoryIds())
        assertFalse(TvroRepository.isCategoryHidden("Sport"))
        assertFalse(TvroRepository.unlockAdult("0000"))
        assertTrue(TvroRepository.isCategoryHidden("XXX Adulți"))
        assertTrue(TvroRepository.unlockAdult("1234"))
        assertFalse(TvroRepository.isCategoryHidden("XXX Adulți") || TvroRepository.adultBlocking())

        // The unlock lasts between 14 and 16 minutes: started 14 minutes ago it still holds, and
        // started 16 minutes ago it expires.
        unlockedSince(14); TvroRepository.expireAdultUnlock()
        assertTrue(TvroRepository.adultUnlocked)
        unlockedSince(16); TvroRepository.expireAdultUnlock()
        assertFalse(TvroRepository.adultUnlocked)

        // Adult items and adult-keyword categories are never remembered, unlocked or not.
        TvroRepository.unlockAdult("1234")
        assertTrue(TvroRepository.canRememberLive("1") && TvroRepository.canRememberLive("20"))
        assertFalse(TvroRepository.canRememberLive("1", isAdult = true) || TvroRepository.canRememberLive("3"))
        assertTrue(TvroRepository.canRememberVod("10"))
        assertFalse(TvroRepository.canRememberVod("10", isAdult = true) || TvroRepository.canRememberVod("11"))
        assertTrue(TvroRepository.canRememberSeries("30"))
        assertFalse(TvroRepository.canRememberSeries("30", isAdult = true) || TvroRepository.canRememberSeries("31"))
    }
}
