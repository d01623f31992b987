/*
 * Draws the movie poster at a grid index, and clicking it calls onOpen with that movie. The poster
 * at index 0 also gets firstPosterRequester, so code holding that requester can move focus to the
 * first poster.
 */
package com.fenterex.player.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.Composable
import com.fenterex.player.data.VodMovie

internal class MovieGridItemContent(
    private val items: List<VodMovie>,
    private val onOpen: (VodMovie) -> Unit,
    private val firstPosterRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val movie = items[index]
        // Only the first poster gets the focus requester.
        MoviePoster(movie, {
            onOpen(movie)
        }, if (index == 0) firstPosterRequester else null)
    }
}
