/*
 * Holds the live TV screen's fixed composable lambdas as values on one object, so each lambda is
 * created once and the same instance is handed out on every use: a padded search glyph, a loading
 * spinner with its message, and short text labels.
 */
package com.fenterex.player.ui.live

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenterex.player.ui.vod.SearchGlyph

internal object ComposableSingletonsLiveTvScreenKt {
  /**
   * The Boolean argument is ignored, so the glyph looks the same for either value.
   */
  val searchButton: @Composable BoxScope.(Boolean) -> Unit = { _ ->
    Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
      SearchGlyph(MaterialTheme.colorScheme.onBackground)
    }
  }
  /**
   * Emits three children with no layout of its own, so the caller's container decides whether they
   * stack or sit side by side.
   */
  val loadingMessage: @Composable () -> Unit = {
    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    Spacer(Modifier.height(12.dp))
    Text("Se încarcă lista de canale…", color = MaterialTheme.colorScheme.onSurfaceVariant, style =
        MaterialTheme.typography.bodyMedium)
  }
  /**
   * The RowScope receiver lets these labels fill slots that expect Row content.
   */
  val closeLabel: @Composable RowScope.() -> Unit = {
    Text("✕", style = MaterialTheme.typography.titleMedium)
  }
  val reloadLabel: @Composable RowScope.() -> Unit = {
    Text("↻", style = MaterialTheme.typography.headlineSmall)
  }
  val backLabel: @Composable RowScope.() -> Unit = {
    Text("‹  Înapoi")
  }
  val retryLabel: @Composable RowScope.() -> Unit = {
    Text("Încearcă din nou")
  }
}
