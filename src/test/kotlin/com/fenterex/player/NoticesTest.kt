/*
 * Checks the notices shown over the app's screens: panel announcements, urgent notices, expiry
 * warnings, update prompts and the intro. Each test seeds the panel stub, logs in from a saved
 * account and launches the app, and a restart or recreate checks what is remembered. introShown
 * detects the intro by looking for a PlayerView in the window. introNotYetRun clears IntroState's
 * private aRulat flag so that the next start counts as the first.
 */
package com.fenterex.player

import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.media3.ui.PlayerView
import androidx.test.espresso.Espresso
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.intro.IntroState
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NoticesTest : HomeSteps() {
    @Test
    fun popupShowsOnceThenStaysSeen() {
        announce(41 to "banner", 42 to "popup")
        savedLogin()
        launch()
        waitForText("Titlu 42")
        click("OK")
        assertTrue(absent("Titlu 42"))
        // Announcement 41 is a banner and 42 is a popup. After OK and a restart the banner is back
        // but the popup is not, so only the popup's seen state is kept.
        restart()
        waitForText("Titlu 41")
        assertTrue(absent("Titlu 42"))
    }

    @Test
    fun overAPlayerOnlyOverlayAnnouncementsShow() {
        announce(42 to "popup")
        stubs.panel.urgent = JSONArray("""[{"id":90,"title":"Lucrări la server","message":"m","type":"critical"}]""")
        savedLogin()
        // With a remembered channel, tapping it opens a player. Over the player the critical
        // urgent notice shows, while popup 42 waits until the player is left.
        TvroRepository.rememberChannel(101)
        launch()
        waitForText("Titlu 42")
        tap("Carpați TV HD")
        waitForText("Lucrări la server")
        assertTrue(absent("Titlu 42"))
        click("OK")
        back()
        waitForText("Titlu 42")
    }

    @Test
    fun urgentPollAndConfigRefreshRunOnTheirTimers() {
        savedLogin()
        // -1 marks that no poll has run yet, so the wait below ends only after the first urgent
        // poll has stored its count.
        TvroRepository.lastUrgentCount = -1
        launch()
        waitForText(home)
        rule.waitUntil(15_000) { TvroRepository.lastUrgentCount >= 0 }
        rule.waitForIdle()
        stubs.panel.urgent = JSONArray("""[{"id":90,"title":"Lucrări la server","message":"m","type":"critical"}]""")
        announce(43 to "banner")
        // 31 s of clock brings the new urgent notice, while banner 43, announced at the same time,
        // needs a further 300 s.
        rule.mainClock.advanceTimeBy(31_000)
        waitForText("Lucrări la server")
        click("OK")
        assertTrue(absent("Titlu 43"))
        rule.mainClock.advanceTimeBy(300_000)
        waitForText("Titlu 43")
    }

    @Test
    fun expiryWarningOnAWarningDayOncePerDay() {
        // The saved account gets no warning, while the proba account falls on day 2 of the list 7,
        // 2, 1. Once acknowledged, the warning does not come back after a restart.
        stubs.panel.config.put("expiry_warning_days", JSONArray("[7, 2, 1]"))
        savedLogin()
        launch()
        waitForText(home)
        assertTrue(absent("Abonamentul expiră"))
        scenario!!.close()
        savedLogin("proba", "proba123")
        launch()
        waitForText("Abonamentul expiră în 2 zile")
        click("Am înțeles")
        restart()
        waitForText(home)
        assertTrue(absent("Abonamentul expiră"))
    }

    @Test
    fun optionalUpdateAsksPermissionDownloadsAndStartsTheInstaller() {
        stubs.panel.config.getJSONObject("app").put("latest_version", 2).put("latest_version_name", "1.1")
        savedLogin()
        launch()
        waitForText("Versiune nouă disponibilă")
        click("Actualizează")
        click("Dă voie")
        // The first activity opened is the unknown-sources settings screen. Once installs are
        // allowed on the shadow package manager, a second of clock lets the download finish and
        // the installer open.
        val app = shadowOf(context as Application)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitUntil(15_000) { app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(20_000L, File(context.cacheDir, "tvro-update.apk").length())
        click("Mai târziu")
        restart()
        waitForText(home)
        assertTrue(absent("Versiune nouă"))
    }

    @Test
    fun forcedUpdateHasNoWayPast() {
        stubs.panel.config.getJSONObject("app").put("latest_version", 2).put("force_update", true)
        savedLogin()
        launch()
        waitForText("Actualizare necesară")
        assertTrue(absent("Mai târziu"))
        // Back is pressed unconditionally so that Espresso does not fail if the press would close
        // the activity; the forced prompt must still be there afterwards.
        Espresso.pressBackUnconditionally()
        assertFalse(absent("Actualizare necesară"))
    }

    @Test
    fun introShowsAtStartAndGoesOnAClickOrItsTimeLimit() {
        TvroRepository.setIntroEnabled(true)
        introNotYetRun()
        IntroState.playerDeschis = false
        rule.mainClock.autoAdvance = false
        savedLogin()
        launch()
        rule.mainClock.advanceTimeByFrame()
        assertTrue(introShown())
        rule.onRoot().performTouchInput { click() }
        // Well inside the 1.5 s after which a stalled intro leaves by itself.
        rule.mainClock.advanceTimeBy(200)
        assertFalse(introShown())

        introNotYetRun()
        scenario!!.recreate()
        rule.mainClock.advanceTimeByFrame()
        assertTrue(introShown())
        // Past the 6.5 s hard limit, with room for the frames before the overlay's timers start.
        rule.mainClock.advanceTimeBy(10_000)
        assertFalse(introShown())
    }

    private fun introNotYetRun() = IntroState::class.java.getDeclaredField("aRulat").apply { isAccessible = true }.setBoolean(IntroState, false)

    /**
     * Waits for idle, then walks the view tree from the decor view. Any PlayerView counts as the
     * intro, so no other player may be open when this is asked.
     */
    private fun introShown(): Boolean {
        rule.waitForIdle()
        var found = false
        fun walk(v: View) { if (v is PlayerView) found = true; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        scenario!!.onActivity { walk(it.window.decorView) }
        return found
    }
}
