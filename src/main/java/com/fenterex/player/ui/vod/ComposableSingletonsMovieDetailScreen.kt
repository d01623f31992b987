package com.fenterex.player.ui.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsMovieDetailScreen {
    val backLabel: @Composable RowScope.() -> Unit = {
        Text("‹  Filme")
    }

    /**
     * The Loading state here and the Error state in posterError both draw PosterFallback, so a poster
     * still loading looks the same as one that failed.
     */
    val posterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        PosterFallback()
    }

    val posterError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        PosterFallback()
    }

    // Play button label ("▶  Redă").
    val playLabel: @Composable RowScope.() -> Unit = {
        Text("▶  Redă")
    }
}
