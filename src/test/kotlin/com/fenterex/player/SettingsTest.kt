/*
 * Changes options on the settings screen and checks that each reaches the repository and whatever
 * reads it after a restart: theme and palette down to screen pixels, density, background, intro
 * and play-next, the adult PIN, the speed test and logout. Helpers open the screen from home,
 * scroll before clicking, and draw the window into a bitmap to read single pixels.
 */
package com.fenterex.player

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.intro.IntroState
import com.fenterex.player.ui.tv.Densitate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes drawing into a bitmap produce real colours, which pixel relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : AppTest() {
    private fun openSettings() {
        waitForText("Abonament activ")
        rule.onNodeWithContentDescription("Setări").performClick()
        waitForText("Control parental")
    }

    /**
     * i picks among several nodes with the same text, and scrolling first brings rows below the
     * fold into view.
     */
    private fun tap(text: String, i: Int = 0) {
        waitForText(text)
        rule.onAllNodesWithText(text)[i].performScrollTo().performClick()
    }

    /**
     * onNode needs exactly one text field on screen, so this works only where the PIN field is the
     * only one.
     */
    private fun type(pin: String) = rule.onNode(hasSetTextAction()).performScrollTo().performTextInput(pin)

    /**
     * Waits for idle, then inside onActivity draws the decor view into an ARGB bitmap and returns
     * the colour at x, y.
     */
    private fun pixel(x: Int, y: Int): Int {
        rule.waitForIdle()
        var c = 0
        scenario!!.onActivity {
            val v = it.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            c = b.getPixel(x, y)
        }
        return c
    }

    @Test
    fun lightThemeAndAnotherPaletteAreSavedAndAppliedAfterARestart() {
        savedLogin(); launch(); openSettings()
        tap("Azur"); tap("Luminoasă")
        assertEquals("light", TvroRepository.themeMode())
        assertEquals("azur", TvroRepository.palette())

        // Closing and launching again shows that the choices are applied at start.
        scenario!!.close(); launch(); openSettings()
        val chip = rule.onNodeWithText("Luminoasă").fetchSemanticsNode().boundsInWindow
        // The chosen chip is filled with the palette's accent; the screen with the day background.
        assertEquals(0xFF2D7FF9.toInt(), pixel(chip.left.toInt() + 6, chip.center.y.toInt()))
        assertEquals(0xFFF4F6F9.toInt(), pixel(10, chip.center.y.toInt()))
    }

    @Test
    fun densityBackgroundIntroAndPlayNextReachWhatReadsThem() {
        savedLogin(); launch(); openSettings()
        // Oprit appears more than once; index 1 is the play-next option, as the false autoplayNext
        // confirms.
        tap("Compactă"); tap("Fără"); tap("Pornit"); tap("Oprit", 1)
        assertEquals(48.dp, Densitate.dinSetari().rand)
        assertEquals("off", TvroRepository.backgroundLevel())
        assertFalse(TvroRepository.autoplayNext())

        // The next start shows the intro (as the first of this process, whatever ran before).
        scenario!!.close()
        IntroState::class.java.getDeclaredField("aRulat").apply { isAccessible = true }.setBoolean(null, false)
        IntroState.playerDeschis = false
        rule.mainClock.autoAdvance = false
        // Reads MainActivity's private animatie state by reflection. It must be true right after
        // launch once the intro setting is on.
        launch().onActivity {
            val animatie = MainActivity::class.java.getDeclaredField("animatie").apply { isAccessible = true }
            assertEquals(true, (animatie.get(it) as MutableState<*>).value)
        }
    }

    @Test
    fun aPinHidesAdultCategoriesUntilUnlockedAndAWrongPinIsRefused() {
        savedLogin(); launch(); openSettings()
        type("4321"); tap("Setează PIN-ul"); waitForText("PIN salvat.")
        // After the lock, the adult live category and the adult movie are gone from their screens.
        tap("Blochează"); waitForText("e blocat.")
        back(); tap("Live TV"); waitForText("Carpați TV HD")
        assertFalse(shown("XXX Adulți"))
        back(); tap("Filme"); waitForText("Vara la Vama Veche")
        assertFalse(shown("Noapte fierbinte"))

        back(); openSettings()
        // A wrong PIN is refused and leaves the content locked.
        type("1111"); tap("Deblochează"); waitForText("PIN greșit.")
        assertFalse(TvroRepository.adultUnlocked)
        type("4321"); tap("Deblochează"); waitForText("Deblocat.")
        back(); tap("Live TV"); waitForText("XXX Adulți")
        back(); tap("Filme"); waitForText("Noapte fierbinte")

        back(); openSettings()
        tap("Șterge PIN-ul"); waitForText("PIN șters.")
        assertFalse(TvroRepository.hasAdultPin())
    }

    @Test
    fun speedTestShowsMbpsLatencyAndVerdictOrItsError() {
        savedLogin(); launch(); openSettings()
        tap("Pornește testul"); waitForText(" Mbps · latență ")
        assertTrue(shown("Foarte bun."))

        scenario!!.close()
        // Pointing the speed test at another path on the stream server must end with the failure
        // message.
        stubs.panel.config.put("speedtest_url", stubs.xtreamUrl + "/lipsa.bin")
        launch(); openSettings()
        tap("Pornește testul"); waitForText("Măsurătoarea n-a reușit.")
    }

    @Test
    fun logoutClearsTheAccountAndARestartStaysOnLogin() {
        savedLogin(); launch(); openSettings()
        // Logout drops the saved login, so a fresh launch opens the login form again.
        tap("Ieși din cont"); waitForText("Autentificare")
        assertFalse(TvroRepository.hasSavedLogin())
        scenario!!.close(); launch()
        waitForText("Autentificare")
    }
}
