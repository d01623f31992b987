/*
 * Grid cell for one series: it casts the item at index i to Series, remembers an action that calls
 * onOpen with that series, and draws a SeriesPoster.
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.fenterex.player.data.Series

private class ItemPosterContent(
    private val items: List<Any>,
    private val onOpen: (Series) -> Unit,
    private val primulAfis: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val series = items[i] as Series
        // The action is recreated when either onOpen or the series changes.
        val open = remember(onOpen, series) { OpenSeriesAction(onOpen, series) }
        SeriesPoster(
            series = series,
            onClick = open,
            focusRequester = if (i == 0) primulAfis else null,
        )
    }
}
