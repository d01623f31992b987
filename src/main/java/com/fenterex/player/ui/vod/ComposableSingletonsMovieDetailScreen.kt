package com.fenterex.player.ui.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsMovieDetailScreen {
    val lambda1: @Composable RowScope.() -> Unit = {
        Text("‹  Filme")
    }

    /**
     * The Loading state here and the Error state in lambda3 both draw PosterFallback, so a poster
     * still loading looks the same as one that failed.
     */
    val lambda2: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        PosterFallback()
    }

    val lambda3: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        PosterFallback()
    }

    // Play button label ("▶  Redă").
    val lambda4: @Composable RowScope.() -> Unit = {
        Text("▶  Redă")
    }
}
