/*
 * Drives the home screen through the running activity. It covers the subscription card and banners
 * of a trial account, each nav-bar section and settings, the resume and recent rows, and the exit
 * confirmation. It also checks that a long press on the logo resets seen announcements. HomeSteps
 * holds the helpers: restart, absence checks, announcement setup and waiting for stream requests.
 */
package com.fenterex.player

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import com.fenterex.player.data.History
import com.fenterex.player.data.TvroRepository
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Shared steps of the home and notices tests. */
abstract class HomeSteps : AppTest() {
    val home = "Abonament activ"
    fun restart() { scenario!!.close(); launch() }
    fun absent(text: String): Boolean {
        // Waits for idle first, so a screen still recomposing after a click is not counted as
        // absent too early.
        rule.waitForIdle()
        return rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }
    /**
     * Replaces the panel's announcements with one per pair, id first then display mode; for
     * example 41 to "banner" yields title "Titlu 41" and message "Mesaj 41".
     */
    fun announce(vararg a: Pair<Int, String>) = stubs.panel.config.put("announcements", JSONArray(a.map { (id, display) ->
        JSONObject().put("id", id).put("title", "Titlu $id").put("message", "Mesaj $id").put("type", "info").put("display", display)
    }))
    fun tap(text: String) {
        waitForText(text)
        // Scrolls the first scrollable container holding the text until that item is on screen, so
        // the click also reaches items further along long rows.
        rule.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText(text)))[0].performScrollToNode(hasText(text))
        rule.onAllNodesWithText(text)[0].performClick()
    }
    /**
     * Searches every request the xtream stub has seen, so a match from earlier in the same test
     * also satisfies it.
     */
    fun waitForRequest(part: String) = rule.waitUntil(15_000) { stubs.xtream.requests.any { part in it } }
}

class HomeTest : HomeSteps() {
    @Test
    fun subscriptionCardOfTheTrialAccountAndTheBanners() {
        announce(41 to "banner")
        savedLogin("proba", "proba123")
        launch()
        waitForText("Abonament activ · mai ai 2 zile")
        waitForText("proba  ·  cont de probă  ·  0/1 conexiuni")
        waitForText("Expiră pe ")
        waitForText("Titlu 41")
        waitForText("Mesaj 41")
    }

    @Test
    fun navBarOpensEachSectionAndSettings() {
        savedLogin()
        launch()
        // Each pair is a tab and a text only that section shows; Back must return to home every
        // time.
        for ((tab, shown) in listOf("Live TV" to "Canale Live", "Filme" to "Vara la Vama Veche", "Seriale" to "Satul de pe deal", "Radio" to "Radio Bucegi")) {
            click(tab)
            waitForText(shown)
            assertTrue(absent(home))
            back()
            waitForText(home)
        }
        rule.onNodeWithContentDescription("Setări").performClick()
        waitForText("Control parental")
    }

    @Test
    fun rowsResumeAMoviePlayARecentChannelAndOpenDetails() {
        savedLogin()
        TvroRepository.rememberProgress(History.Item("movie", "502", "Reluat", "", "mp4", 600_000, 6_900_000, 1))
        TvroRepository.rememberChannel(101)
        launch()
        waitForText("Continuă de unde ai rămas")
        tap("Reluat")
        // Playback is detected through the requested URL, which carries the id 502 and the mp4
        // extension from the saved History item.
        waitForRequest("/movie/ion.popescu/carpati24/502.mp4")
        back()
        tap("Carpați TV HD")
        waitForRequest("/live/ion.popescu/carpati24/101.")
        back()
        tap("Operațiunea Delta")
        waitForText("Delta Dunării")
        back()
        tap("Detectivii din Iași")
        waitForText("Nicolae Pavel")
    }

    @Test
    fun backAsksBeforeLeavingAndLogoLongPressResetsSeenAnnouncements() {
        savedLogin()
        TvroRepository.markAnnouncementSeen(42)
        launch()
        waitForText(home)
        rule.onNodeWithContentDescription("TVRO").performTouchInput { longClick() }
        waitForText("1 văzute")
        click("Resetează anunțurile văzute")
        assertEquals(0, TvroRepository.seenAnnouncementsCount())

        back()
        click("Rămân")
        assertTrue(absent("Ieși din TVRO?"))
        back()
        rule.onNodeWithText("Ieși").performClick()
        scenario!!.onActivity { assertTrue(it.isFinishing) }
    }
}
