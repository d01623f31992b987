/*
 * Renders one season chip of a lazy list: the entry at the index is cast to Season, labelled with
 * its number, marked selected when that number equals selectedSeason, and given a remembered
 * SeasonSelectAction.
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.fenterex.player.data.Season

class SeasonItemContent(
    private val items: List<Any?>,
    private val selectedSeason: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = items[index] as Season
        val label = "Sezonul ${s.number}"
        // Because this reads intValue during composition, a change to the selected season
        // recomposes this chip.
        val selected = s.number == selectedSeason.intValue
        // Reuse the cached select callback unless its inputs changed
        val onClick = remember(selectedSeason, s) { SeasonSelectAction(s, selectedSeason) }
        SeasonChip(label, selected, onClick)
    }
}
