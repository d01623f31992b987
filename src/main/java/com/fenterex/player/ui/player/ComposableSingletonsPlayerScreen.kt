/*
 * Holds the channel player's fixed slot contents as composable lambdas in one object, so each is
 * created once and the same instance is reused. RowScope labels draw white text, the two icon
 * lambdas wrap glyph composables, and logoLoading is an empty placeholder for the image loader's
 * loading state.
 */
package com.fenterex.player.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsPlayerScreen {

    internal val retryLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Reîncearcă", color = Color.White) }

    internal val nextChannelLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Canalul următor", color = Color.White) }

    internal val backToListLabel: @Composable RowScope.() -> Unit =
        { Text(text = "Înapoi la listă", color = Color.White) }

    /**
     * Same text as the movie player's backLabel, but it is a separate instance.
     */
    internal val backLabel: @Composable RowScope.() -> Unit =
        { Text(text = "‹  Înapoi", color = Color.White) }

    internal val channelsLabel: @Composable RowScope.() -> Unit =
        { Text(text = "☰  Canale", color = Color.White) }

    internal val prevIcon: @Composable () -> Unit =
        { PrevGlyph() }

    internal val nextIcon: @Composable () -> Unit =
        { NextGlyph() }

    // Nothing is drawn while the image is loading.
    internal val logoLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { }
}
