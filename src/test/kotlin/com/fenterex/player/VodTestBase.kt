/*
 * Helpers shared by the movie and series UI tests, which drive the Compose screen through its
 * semantics tree and the Robolectric main looper. texts collects every text on screen and feeds
 * both order and the failure message of tap. key and playUntil advance the main looper, so that
 * the player can take the focus and play. requested checks what the stub Xtream server was asked
 * for.
 */
package com.fenterex.player

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the movie and series tests. */
abstract class VodTestBase : AppTest() {
    /** The texts on screen, in their order. */
    fun texts(): List<String> {
        val root = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        // The tree is walked one depth level at a time until a level has no children. For example,
        // root with children A and B, where A has child a1, yields root, A, B, a1.
        return generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }.toList()
    }

    /** Which of [names] are on screen, in screen order. */
    fun order(names: List<String>) = texts().filter { it in names }

    /** Opens a section from the home screen once its last row has loaded and the screen has settled. */
    fun openFromHome(section: String) {
        waitForText("Seriale actualizate")
        tap(section)
    }

    /** Clicks the first node whose text is exactly [text]. */
    fun tap(text: String) {
        // waitUntil throws when 15 s pass without a match; it is rethrown as an AssertionError
        // listing what was on screen.
        runCatching { rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() } }
            .onFailure { throw AssertionError("no \"$text\" among ${texts()}", it) }
        rule.onAllNodesWithText(text)[0].performClick()
    }

    /** The magnifier of a list screen: the second clickable beside its [title]. */
    fun openSearch(title: String) = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(title)))[1].performClick()

    /** Presses a key once the screen has settled (the player takes the focus after composing). */
    fun key(code: Int) {
        rule.waitForIdle()
        // A full press is sent, down then up, so handlers that react to either event see it; the
        // activity must already be launched.
        scenario!!.onActivity { a -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, code)) } }
    }

    /**
     * It matches whole request URIs as the stub stores them, with the query included.
     */
    fun requested(path: String) = stubs.xtream.requests.count { it == path }

    /** Lets ExoPlayer run (its clock is the main looper's) until [done]. */
    fun playUntil(done: () -> Boolean) {
        // The loop runs at most 300 rounds of 100 ms on the looper, so the player gets about 30 s
        // of its clock before the test fails.
        repeat(300) {
            if (done()) return
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.waitForIdle()
        }
        fail("the player never got there")
    }
}
