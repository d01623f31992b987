/*
 * Starts the stub servers, points the app at the panel, and runs MainActivity under a hand-driven
 * clock for a set number of seconds. It then saves a screenshot and prints every text on screen.
 */
package com.fenterex.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.fenterex.player.stubs.Stubs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (not part of the test run): brings up the stand-ins, points the app
 * at the panel stand-in, starts MainActivity in Robolectric, lets it run for `tvro.seconds` seconds
 * of app time, then writes target/screenshot.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Field initialisers run before the rule launches the activity, so the panel address is set
     * before the app reads it.
     */
    private val stubs = Stubs.start().also { System.setProperty("tvro.panel", it.panelUrl) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.mainClock.autoAdvance = false
        // Each step advances the compose clock and the main looper by 100 ms, while the 20 ms
        // sleep gives background threads real time. The default of 8 gives 80 steps, which is 8 s
        // of app time.
        repeat(System.getProperty("tvro.seconds", "8").toInt() * 10) {
            Thread.sleep(20)
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
        println("Texts on screen:")
        // Walks the unmerged semantics tree level by level, stopping at the first empty level, and
        // prints each node's text.
        rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                .forEach { println("  $it") }
        }
        stubs.stop()
    }
}
