package com.fenterex.player.ui.vod

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * These lambdas read no outside state, so each is created once and reused wherever it is
 * referenced. The loading and error poster states (posterLoading, posterError) draw the same FilmGlyph with
 * the same tint, so a poster still loading looks the same as one that failed.
 */
internal object ComposableSingletonsMoviesScreen {

    // Back button ("‹  Înapoi")
    val backLabel: @Composable RowScope.() -> Unit = {
        Text("‹  Înapoi")
    }

    // Refresh button (“↻”)
    val reloadLabel: @Composable RowScope.() -> Unit = {
        Text("↻", style = MaterialTheme.typography.headlineSmall)
    }


    // Loading state
    val loadingMessage: @Composable () -> Unit = {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Se încarcă biblioteca de filme…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Retry button
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Încearcă din nou")
    }

    // Poster fallback glyph (loading)
    val posterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        FilmGlyph(tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // Poster fallback glyph (error)
    val posterError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        FilmGlyph(tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // Search button (magnifier icon)
    val searchButton: @Composable BoxScope.(Boolean) -> Unit = {
        Box(
            modifier = Modifier.padding(12.dp),
        ) {
            // The 12.dp padding on every side makes the Box 24.dp wider and 24.dp taller than the
            // glyph.
            SearchGlyph(
                tint = MaterialTheme.colorScheme.onBackground,
            )
        }
    }

    // Close button ("✕")
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text("✕", style = MaterialTheme.typography.titleMedium)
    }
}
