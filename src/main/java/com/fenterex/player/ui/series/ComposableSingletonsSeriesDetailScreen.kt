/*
 * Holds ready-made composable lambdas for the series detail screen as fields of a singleton
 * object, so the same instances are passed every time. They provide a back-button label, the
 * fallback content shown while a cover image loads or after it fails, and three list-item rows for
 * season loading, season failure and an empty episode list. None of them holds state or reads
 * arguments, so their output depends only on the current theme.
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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
 * Stateless composable lambdas shared by the series detail screen.
 */
object ComposableSingletonsSeriesDetailScreen {
  /**
   * Only the text is supplied here; any click handling belongs to whatever Row-based slot receives
   * this content.
   */
  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "‹  Seriale",
    )
  }

  /**
   * Loading and error both render CoverFallback and ignore the painter state, so the cover area
   * looks the same until an image succeeds.
   */
  internal val coverLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    CoverFallback()
  }

  internal val coverError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    CoverFallback()
  }

  internal val seasonsLoading: @Composable LazyItemScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      // The 18 dp spinner with a 2 dp stroke is sized to sit in line with the bodySmall text, and
      // the 10 dp spacer keeps them apart.
      CircularProgressIndicator(modifier = Modifier.width(18.dp).height(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
      Spacer(modifier = Modifier.width(10.dp))
      Text(text = "Se încarcă sezoanele…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
  }

  /**
   * No error detail reaches this row, so every failure shows the same fixed message.
   */
  internal val seasonsError: @Composable LazyItemScope.() -> Unit = {
    CenterNote(text = "Nu am putut încărca sezoanele. Verifică internetul.")
  }

  internal val noEpisodes: @Composable LazyItemScope.() -> Unit = {
    CenterNote(text = "Serverul nu a trimis niciun episod pentru serialul ăsta.")
  }
}
