/*
 * Holds ready-made composable lambdas for the series list screen as fields of a singleton object,
 * so the same instances are reused on every recomposition. They supply text or glyph content for
 * close, back, search, reload and retry controls, a loading indicator block, and the placeholder
 * shown while a poster loads or after it fails. None of them holds state, and each one draws only
 * from the current MaterialTheme.
 */
package com.fenterex.player.ui.series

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Stateless composable lambdas shared by the series list screen.
 */
object ComposableSingletonsSeriesScreen {
  internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "✕",
      style = MaterialTheme.typography.titleMedium,
    )
  }

  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "‹  Înapoi",
    )
  }

  // The focus flag is not used; the glyph looks the same either way.
  internal val searchButton: @Composable (BoxScope.(Boolean) -> Unit) = { _ ->
    Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) { SearchGlyph(tint = MaterialTheme.colorScheme.onBackground) }
  }

  /**
   * A single glyph sized with headlineSmall, so it reads larger than the titleMedium close glyph.
   */
  internal val reloadLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "↻",
      style = MaterialTheme.typography.headlineSmall,
    )
  }

  /**
   * This lambda has no layout of its own, so the spinner, spacer and text are placed by the
   * caller's layout. The 12 dp spacer gives a vertical gap only if that parent stacks its
   * children.
   */
  internal val loadingMessage: @Composable () -> Unit = {
    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    Spacer(modifier = Modifier.height(12.dp))
    Text(
      text = "Se încarcă serialele…",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Încearcă din nou",
    )
  }

  /**
   * Loading and error show the same tinted SeriesGlyph and ignore the painter state, so a failed
   * poster looks like one that is still loading.
   */
  internal val posterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    SeriesGlyph(tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  internal val posterError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    SeriesGlyph(tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
