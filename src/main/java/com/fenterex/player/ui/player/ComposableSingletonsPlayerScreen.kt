package com.fenterex.player.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Each lambda captures nothing, so one shared instance is reused as button or slot content.
 */
internal object ComposableSingletonsPlayerScreen {

    internal val `lambda$-645682048`: @Composable RowScope.() -> Unit =
        { Text(text = "Reîncearcă", color = Color.White) }

    internal val `lambda$-77759639`: @Composable RowScope.() -> Unit =
        { Text(text = "Canalul următor", color = Color.White) }

    internal val `lambda$-1470693048`: @Composable RowScope.() -> Unit =
        { Text(text = "Înapoi la listă", color = Color.White) }

    internal val `lambda$1778829295`: @Composable RowScope.() -> Unit =
        { Text(text = "‹  Înapoi", color = Color.White) }

    internal val `lambda$-1407475546`: @Composable RowScope.() -> Unit =
        { Text(text = "☰  Canale", color = Color.White) }

    /**
     * The previous and next glyphs take no receiver, so they fit plain composable slots rather
     * than RowScope button content.
     */
    internal val `lambda$1034484907`: @Composable () -> Unit =
        { PrevGlyph() }

    internal val `lambda$-1980954205`: @Composable () -> Unit =
        { NextGlyph() }

    // Nothing is drawn while the image is loading.
    internal val `lambda$1891100995`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { }
}
