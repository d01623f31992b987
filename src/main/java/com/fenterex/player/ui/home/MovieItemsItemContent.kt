/*
 * Draws movie i of items as a PosterCard from its name and poster URL.
 */
package com.fenterex.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenterex.player.data.VodMovie

class MovieItemsItemContent(
  private val items: List<VodMovie>,
  private val onOpenMovie: (VodMovie) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    i: Int,
  ) {
    val movie: VodMovie = items[i]
    PosterCard(
      title = movie.name,
      posterUrl = movie.posterUrl,
      onClick = {
        onOpenMovie(movie)
      },
    )
  }
}
