/*
 * Exercises live TV and radio by watching which stream URLs the stub receives and whether the
 * window keeps the screen on, taken here as the sign of playback. pump moves the Compose clock and
 * main looper forward by hand until a condition holds. plays and key record the request count
 * before an action and look only at newer requests.
 */
package com.fenterex.player

import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import com.fenterex.player.data.TvroRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LiveTvTest : AppTest() {
    private val stream = "/live/ion.popescu/carpati24/"

    /** Lets the app (Compose, ExoPlayer, the stand-ins) move on until [cond] holds. */
    private fun pump(what: String, cond: () -> Boolean) {
        // At most 400 rounds, each adding 100 ms of Compose clock and looper time, so about 40
        // seconds of app time before failing.
        repeat(400) {
            if (cond()) return
            Thread.sleep(15)
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The failure message lists the live requests seen so far and the playing flag, to show
        // how far playback got.
        fail("timed out: $what ${stubs.xtream.requests.filter { it.startsWith("/live") }} playing=${playing()}")
    }

    /** Waits until [id]'s stream is asked for after request number [from], and plays. */
    private fun plays(id: Int, from: Int) {
        // Dropping the first from requests keeps an earlier request for the same channel from
        // matching.
        pump("$id.ts") { "$stream$id.ts" in stubs.xtream.requests.drop(from) }
        pump("$id plays", ::playing)
    }

    private fun playing(): Boolean {
        var on = false
        // onActivity runs the block on the main thread, so the flag is copied out through a local
        // variable.
        scenario!!.onActivity { on = it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        return on
    }

    private fun key(code: Int, id: Int) {
        // Counted before the key is sent, so only requests caused by this key press can match.
        val from = stubs.xtream.requests.size
        scenario!!.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        plays(id, from)
    }

    /** Home with all its lists loaded (nothing left loading under the test's clicks). */
    private fun home() {
        savedLogin()
        launch()
        waitForText("Seriale actualizate")
    }

    @Test
    fun categorySearchFavoritePlayKeysOverlayAndRecentChannels() {
        // Turns touch mode off so focus and key events behave as with a remote control.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        home()
        click("Live TV")
        waitForText("Canale Live")
        // Counts per category; choosing one narrows the list.
        rule.onNode(hasText("Toate") and hasText("6")).assertExists()
        rule.onNode(hasText("Sport") and hasText("2")).performClick()
        waitForText("Arena Sport 1")
        assertTrue(!shown("Carpați TV HD"))
        // Search (the glyph button is the only clickable without text), case-insensitive.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("SPORT 2")
        rule.waitUntil { !shown("Arena Sport 1") }
        // Stars the only channel the search left, so the Favorite category then holds just that
        // one.
        rule.onNode(hasText("☆")).performClick()
        click("✕")
        click("Favorite")
        rule.waitUntil { !shown("Arena Sport 1") }
        rule.onNode(hasText("Favorite") and hasText("1")).assertExists()
        assertTrue(shown("Arena Sport 2") && shown("★"))

        click("Toate")
        val from = stubs.xtream.requests.size
        click("Carpați TV HD")
        plays(101, from)
        // Each key must start the expected neighbour: down and next go forward, up and previous go
        // back, and the order wraps at both ends.
        key(KeyEvent.KEYCODE_DPAD_DOWN, 102)
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 103) // adult channel: plays, is not remembered
        key(KeyEvent.KEYCODE_DPAD_UP, 102)
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 101)
        key(KeyEvent.KEYCODE_DPAD_UP, 121) // past the start: the last one (adult category)
        key(KeyEvent.KEYCODE_DPAD_DOWN, 101)
        // Left opens the channel list over the video; Back closes it, then leaves the player.
        assertTrue(!shown("Arena Sport 1"))
        scenario!!.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        }
        waitForText("Arena Sport 1")
        back()
        rule.waitUntil { !shown("Arena Sport 1") }
        assertTrue(playing())
        back()
        waitForText("Canale Live")
        back()
        waitForText("Ultimele canale")
        // Most recent first, only 101 and 102 are kept, because the adult channels 103 and 121
        // were played but not remembered.
        assertEquals(listOf(101, 102), TvroRepository.recentChannels().map { it.streamId })
        assertTrue(shown("Știri Acum") && !shown("Film de Noapte 18+"))
    }

    @Test
    fun aRefusedStreamTriesHlsOnceThenOffersRetryNextChannelAndBack() {
        home()
        // From here the stand-in refuses the streams (the list stays in memory).
        context.getSharedPreferences("tvro", 0).edit().putString("password", "gresit").commit()
        click("Live TV")
        click("Carpați TV HD")
        val error = "Canalul nu poate fi redat acum"
        pump("error") { shown(error) }
        val refused = "/live/ion.popescu/gresit/"
        // By the time the error shows, both the .ts and the .m3u8 URL must have been asked for
        // channel 101.
        assertTrue(stubs.xtream.requests.containsAll(listOf("${refused}101.ts", "${refused}101.m3u8")))
        var from = stubs.xtream.requests.size
        click("Reîncearcă")
        // Retry must ask for the .ts stream again, counting only requests made after the click.
        pump("retry") { "${refused}101.ts" in stubs.xtream.requests.drop(from) }
        pump("error again") { shown(error) }
        from = stubs.xtream.requests.size
        click("Canalul următor")
        pump("next") { "${refused}102.ts" in stubs.xtream.requests.drop(from) }
        pump("error on next") { shown(error) }
        click("Înapoi la listă")
        waitForText("Canale Live")
    }

    @Test
    fun radioShowsItsStationsAndPlaysThemInTheLivePlayer() {
        home()
        click("Radio")
        waitForText("Jazz Cluj")
        assertTrue(shown("Radio Bucegi") && !shown("Carpați TV HD"))
        var from = stubs.xtream.requests.size
        click("Litoral FM")
        pump("202.ts") { "${stream}202.ts" in stubs.xtream.requests.drop(from) }
        // The on-screen list button opens the same channel list as the Left key.
        click("☰  Canale")
        from = stubs.xtream.requests.size
        click("Jazz Cluj")
        plays(203, from)
        back()
        waitForText("Radio Bucegi")
    }

    @Test
    fun adultCategoryAndChannelsHiddenWhileLockedBackAfterUnlock() {
        TvroRepository.setAdultPin("1234")
        TvroRepository.lockAdult()
        home()
        click("Live TV")
        waitForText("Carpați TV HD")
        // While locked, Toate counts 4 instead of the 6 seen after unlocking, so the adult
        // channels leave the counts as well as the list.
        rule.onNode(hasText("Toate") and hasText("4")).assertExists()
        rule.onNode(hasText("Generale") and hasText("2")).assertExists()
        assertTrue(!shown("XXX Adulți") && !shown("Film de Noapte 18+") && !shown("Canal Roșu"))
        assertTrue(!TvroRepository.unlockAdult("0000"))
        rule.runOnUiThread { assertTrue(TvroRepository.unlockAdult("1234")) }
        waitForText("XXX Adulți")
        rule.onNode(hasText("Toate") and hasText("6")).assertExists()
        assertTrue(shown("Film de Noapte 18+") && shown("Canal Roșu"))
        // The chosen category comes back on the next visit, until it is hidden again.
        click("XXX Adulți")
        rule.waitUntil { !shown("Carpați TV HD") }
        back()
        click("Live TV")
        waitForText("Canal Roșu")
        assertTrue(!shown("Carpați TV HD"))
        // Locking again must bring the general channels back, so the remembered adult category is
        // dropped once it is hidden.
        rule.runOnUiThread { TvroRepository.lockAdult() }
        waitForText("Carpați TV HD")
        assertTrue(!shown("Canal Roșu") && !shown("XXX Adulți"))
    }
}
