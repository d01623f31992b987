/*
 * Drives the series list and player from a saved login: sorting, search, the detail with its
 * seasons, a failed season load, and the countdown that starts the next episode.
 */
package com.fenterex.player

import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.fenterex.player.data.TvroRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SeriesTest : VodTestBase() {
    @Test
    fun sortSearchDetailSeasonsAndFailureWhileAdultSeriesAreHidden() {
        // The panel counts "Documentare" as adult, so "Munții Carpați" waits for the lock.
        stubs.panel.config.put("adult_keywords", "documentar")
        savedLogin()
        TvroRepository.setAdultPin("1234")
        TvroRepository.lockAdult()
        launch()
        openFromHome("Seriale")
        waitForText("2 seriale")
        assertFalse(shown("Munții Carpați") || shown("Documentare"))
        val names = listOf("Detectivii din Iași", "Satul de pe deal")
        assertEquals(names, order(names))
        // The sort menu opens by tapping the current choice's label, and then Z → A is picked.
        tap("Ultimele actualizate"); tap("Nume: Z → A")
        assertEquals(names.reversed(), order(names))
        // The Z → A choice is stored as za.
        assertEquals("za", TvroRepository.seriesSort())
        openSearch("Seriale")
        rule.onNode(hasSetTextAction()).performTextInput("deal")
        waitForText("1 serial")

        tap(names[1])
        waitForText("Ileana Dinu, Gheorghe Marin")
        for (t in listOf("Dramă", "★ 4.0 / 5", "Viața unui sat de munte", "Sezonul 2", "S01E01 - Prima zăpadă", "00:44:00", "Iarna ajunge devreme în sat.")) assertTrue(t, shown(t))
        tap("Sezonul 2")
        waitForText("S02E01 - Primăvara")
        // Only the chosen season's episodes are listed.
        assertFalse(shown("Prima zăpadă"))
        tap("‹  Seriale")
        // With the server unreachable, opening the other series shows the season error instead of
        // its episodes.
        TvroRepository.prefs.lastDnsUrl = "http://127.0.0.1:1"
        tap(names[0])
        waitForText("Nu am putut încărca sezoanele. Verifică internetul.")
    }

    @Test
    fun anEpisodePlaysItsSeasonAndPlayNextOffersTheNextOne() {
        savedLogin()
        TvroRepository.setAutoplayNext(true)
        launch()
        openFromHome("Seriale")
        tap("Satul de pe deal")
        tap("Sezonul 2")
        click("Primăvara")
        // Counts the requests for an episode's stream by its id.
        val ep = { id: Int -> requested("/series/ion.popescu/carpati24/$id.mp4") }
        playUntil { shown("Redă acum") }
        assertTrue(ep(7004) == 1 && shown("Satul de pe deal · S2E2"))
        // After Cancel, 9 s pass without 7005 being requested, so cancelling stops the countdown.
        tap("Anulează")
        rule.mainClock.advanceTimeBy(9_000)
        assertTrue(!shown("Redă acum") && ep(7005) == 0)
        // Media next moves on; at the end of that one the countdown starts the third.
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        playUntil { shown("Redă acum") }
        assertEquals(1, ep(7005))
        // Left alone for 9 s, the countdown starts 7006 by itself.
        rule.mainClock.advanceTimeBy(9_000)
        playUntil { ep(7006) == 1 }
        waitForText("Satul de pe deal · S2E3")
    }
}
