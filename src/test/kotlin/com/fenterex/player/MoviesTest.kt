/*
 * Drives the movie list, search, detail and player from a saved login. One test checks the sort
 * order and that it survives a recreate, the search count and detail fields, and that adult titles
 * wait for the PIN unlock. Another seeks in two titles while the server is unreachable and checks
 * that only the non-adult one can be resumed. The last checks the error and the retry for a stream
 * the server refuses.
 */
package com.fenterex.player

import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fenterex.player.data.TvroRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MoviesTest : VodTestBase() {
    /**
     * Titles in the order of the default sort, with the adult title left out.
     */
    private val newest = listOf("Operațiunea Delta", "Ultimul tren din Brașov", "Drumul spre Sibiu", "Vara la Vama Veche")

    @Test
    fun sortsAreKeptSearchCountsDetailShowsTheInfoAndAdultMoviesWaitForTheLock() {
        savedLogin()
        TvroRepository.setAdultPin("1234")
        TvroRepository.lockAdult()
        launch()
        openFromHome("Filme")
        waitForText("4 filme")
        // The adult title is passed among the candidates but is not expected, so this check fails
        // if it is listed.
        assertEquals(newest, order(newest + "Noapte fierbinte"))
        // Each sort chosen from the one before, with the order it gives (indexes into newest).
        val byRating = listOf(1, 3, 2, 0)
        // Worked example: for A → Z the indexes 2, 0, 1, 3 give Drumul, Operațiunea, Ultimul,
        // Vara, which is alphabetical. Each step first taps the label of the sort currently in
        // force.
        for ((from, to, o) in listOf(
            Triple("Ultimele adăugate", "Nume: A → Z", listOf(2, 0, 1, 3)),
            Triple("Nume: A → Z", "Nume: Z → A", listOf(3, 1, 0, 2)),
            Triple("Nume: Z → A", "Cele mai bine notate", byRating),
        )) {
            tap(from); tap(to)
            assertEquals(o.map(newest::get), order(newest))
        }
        scenario!!.recreate()
        waitForText("Cele mai bine notate")
        assertEquals(byRating.map(newest::get), order(newest))
        // Unlocking through the repository while the list is open must raise the count from 4 to 5
        // without any navigation.
        TvroRepository.unlockAdult("1234")
        waitForText("5 filme")

        openSearch("Filme")
        rule.onNode(hasSetTextAction()).performTextInput("tren")
        waitForText("1 film")
        assertEquals(listOf(newest[1]), order(newest))
        tap(newest[1])
        waitForText("Sorin Albu")
        for (t in listOf("2022  ·  01:38:00  ·  Thriller", "O anchetă începe în vagonul de dormit", "Doina Crețu, Paul Neagu")) assertTrue(t, shown(t))
        tap("▶  Redă")
        rule.waitUntil(10_000) { requested("/movie/ion.popescu/carpati24/503.mp4") == 1 }
    }

    @Test
    fun playSeekAndBackThenContinueWatchingResumesTheMovieButNotTheAdultOne() {
        savedLogin()
        launch()
        openFromHome("Filme")
        waitForText("5 filme")
        val server = TvroRepository.prefs.lastDnsUrl
        // The server stops answering: the detail keeps the list's fields, and the player, which never
        // learns the length, keeps the position it is sent to (the stand-in's 2 s clips stay under
        // the minute that is remembered).
        TvroRepository.prefs.lastDnsUrl = "http://127.0.0.1:1"
        for ((title, rating) in listOf("Noapte fierbinte" to "★ 2.0 / 5", "Vara la Vama Veche" to "★ 3.7 / 5")) {
            tap(title)
            rule.waitUntil(15_000) { !shown("Se încarcă descrierea") }
            assertTrue(shown(rating) && !shown("Descriere"))
            tap("▶  Redă")
            // Starting from 0:00, seven steps right reach 1:10 and one step left returns to 1:00,
            // so each key press moves 10 s.
            repeat(7) { key(KeyEvent.KEYCODE_DPAD_RIGHT) }
            waitForText("1:10 / 0:00")
            key(KeyEvent.KEYCODE_DPAD_LEFT)
            waitForText("1:00 / 0:00")
            tap("‹  Înapoi")
            tap("‹  Filme")
        }
        tap("←")
        TvroRepository.prefs.lastDnsUrl = server
        waitForText("Continuă de unde ai rămas")
        // Both titles were left at 1:00, yet only 501 is listed and its position is 60 000 ms, so
        // the adult title is not remembered.
        assertEquals(listOf("501"), TvroRepository.continueWatching().map { it.id })
        assertEquals(60_000L, TvroRepository.savedPosition("movie", "501"))
        rule.onAllNodesWithText("Vara la Vama Veche")[0].performClick()
        waitForText("1:00 / ")
        rule.waitUntil(10_000) { requested("/movie/ion.popescu/carpati24/501.mp4") == 1 }
    }

    @Test
    fun aStreamTheServerRefusesShowsTheErrorAndRetryAsksAgain() {
        savedLogin()
        launch()
        openFromHome("Filme")
        waitForText("5 filme")
        TvroRepository.prefs.password = "gresit"
        tap("Drumul spre Sibiu")
        tap("▶  Redă")
        val url = "/movie/ion.popescu/gresit/502.mp4"
        playUntil { shown("Nu poate fi redat acum.") }
        val asked = requested(url)
        assertTrue(asked > 0)
        tap("Reîncearcă")
        // Retry passes only if it sends at least one more request than had been made before the
        // error.
        playUntil { requested(url) > asked }
    }
}
