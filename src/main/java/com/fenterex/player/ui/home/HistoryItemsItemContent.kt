/*
 * Draws history item i as a PosterCard with its title, poster and progress.
 */
package com.fenterex.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenterex.player.data.History

class HistoryItemsItemContent(
  private val items: List<History.Item>,
  private val onResume: (History.Item) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    i: Int,
  ) {
    val item: History.Item = items[i]
    PosterCard(
      title = item.title,
      posterUrl = item.posterUrl,
      onClick = {
        onResume(item)
      },
      progress = item.progress,
    )
  }
}
