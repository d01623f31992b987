package com.fenterex.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenterex.player.data.Series

// slot pentru un serial: coperta + nume; click trimite serialul la onOpenSeriesItem
class SeriesItemContent(
    private val items: List<Series>,
    private val onOpenSeriesItem: (Series) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or items[index] throws; the click lambda captures this
        // series.
        val series = items[index]
        PosterCard(series.name, series.coverUrl) { onOpenSeriesItem(series) }
    }
}
