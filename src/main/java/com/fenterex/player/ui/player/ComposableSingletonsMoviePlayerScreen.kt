/*
 * Keeps the movie player's fixed slot contents as composable lambdas in one object, so each is
 * created once and the same instance is reused. Text labels take a RowScope receiver and can only
 * run inside a Row-scoped slot. Icon lambdas wrap glyph composables, and the two BoxScope labels
 * take a Boolean they never read.
 */
package com.fenterex.player.ui.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMoviePlayerScreen {

    internal val retryLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Reîncearcă", color = Color.White) }

    internal val nextLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Următorul", color = Color.White) }

    internal val errorBackLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Înapoi", color = Color.White) }

    internal val backLabel: @Composable RowScope.() -> Unit =
        { Text(text = "‹  Înapoi", color = Color.White) }

    internal val rewindIcon: @Composable () -> Unit =
        { Rewind10Glyph() }

    internal val forwardIcon: @Composable () -> Unit =
        { Forward10Glyph() }

    internal val skipNextIcon: @Composable () -> Unit =
        { SkipNextGlyph() }

    /**
     * Because the Boolean is ignored, this label draws the same for either value, and its own
     * padding gives the text a 16 by 8 dp margin.
     */
    internal val playNowLabel: @Composable BoxScope.(Boolean) -> Unit =
        { _ ->
            Text(
                text = "▶  Redă acum",
                style = MaterialTheme.typography.labelLarge,
                color = Color.White,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }

    /**
     * This label also ignores its Boolean, drawing its text in a fixed non-white color with 14 dp
     * horizontal padding.
     */
    internal val cancelLabel: @Composable BoxScope.(Boolean) -> Unit =
        { _ ->
            Text(
                text = "Anulează",
                style = MaterialTheme.typography.labelLarge,
                color = Color(0xFFBFC7D1),
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
}
