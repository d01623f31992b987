/*
 * Checks start-up with a saved account. One test covers reaching home, the parental lock applying
 * itself after launch, and relocking once the activity stops. The other covers falling back to
 * login when the saved password no longer works.
 */
package com.fenterex.player

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import com.fenterex.player.data.TvroRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AppShellTest : AppTest() {
    @Test
    fun savedLoginGoesHomeWhereAnOldUnlockExpiresAndLeavingLocks() {
        savedLogin()
        TvroRepository.setAdultPin("1234")
        unlockedSince(16)
        launch()
        waitForText("Abonament activ")
        // Waits for the app to lock adult content on its own after launch, starting from the
        // earlier unlock set by unlockedSince.
        rule.waitUntil(5_000) { !TvroRepository.adultUnlocked }
        TvroRepository.unlockAdult("1234")
        scenario!!.moveToState(Lifecycle.State.CREATED)
        assertFalse(TvroRepository.adultUnlocked)
    }

    @Test
    fun savedLoginThatNoLongerWorksGoesBackToLoginWithTheUsername() {
        savedLogin()
        // Changes only the stored password, so the username is kept and must appear prefilled in
        // the first text field.
        TvroRepository.prefs.password = "schimbata"
        launch()
        waitForText("Autentificare")
        rule.onAllNodes(hasSetTextAction())[0].assert(hasText("ion.popescu"))
        assertEquals(0, rule.onAllNodesWithText("Abonament activ", substring = true).fetchSemanticsNodes().size)
    }
}
