/*
 * Gives the Robolectric UI tests a common base. One set of stub servers is shared by the whole
 * run, and each test starts with the panel data and the repository reset. Helpers launch
 * MainActivity and wait for or click text. In the shown tests, repository setup such as savedLogin
 * is done before launch.
 */
package com.fenterex.player

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenterex.player.data.LoginResult
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.stubs.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stand-ins, started once for the whole run; the app's panel setting points at them. */
object TestServers {
    val stubs: Stubs by lazy { Stubs.start().also { System.setProperty("tvro.panel", it.panelUrl) } }
}

/** Base of the tests that start MainActivity against the stand-ins (a TV-sized landscape screen). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    val stubs get() = TestServers.stubs
    val context: Context get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun freshApp() {
        // The panel's data as in its file, without the announcements that would open dialogs.
        stubs.panel.reset()
        stubs.panel.config.put("announcements", org.json.JSONArray())
        stubs.panel.urgent = org.json.JSONArray()
        // TvroRepository is an object that outlives each test's application: point it at this one.
        TvroRepository::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(TvroRepository, null)
        TvroRepository.init(context)
        // Logging out, locking and turning the intro off give every test the same starting point;
        // tests that need an account log in again afterwards.
        TvroRepository.logout()
        TvroRepository.lockAdult()
        TvroRepository.setIntroEnabled(false)
    }

    @After
    fun closeApp() {
        // Null-safe because a test that never calls launch leaves scenario null.
        scenario?.close()
    }

    /** Logs in as the app does, saving the account, so that the next start goes straight home. */
    fun savedLogin(user: String = "ion.popescu", password: String = "carpati24"): LoginResult =
        runBlocking { TvroRepository.login(user, password, true) }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /**
     * Substring match, so a longer label that contains text also counts.
     */
    fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws once timeoutMs passes without the text, which fails the test.
     */
    fun waitForText(text: String, timeoutMs: Long = 15_000) = rule.waitUntil(timeoutMs) { shown(text) }

    fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    fun click(text: String) {
        waitForText(text)
        // Takes the first match; waitForText just above ensures at least one exists.
        rule.onAllNodesWithText(text, substring = true)[0].performClick()
    }
}
