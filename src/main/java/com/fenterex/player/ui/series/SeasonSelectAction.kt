/*
 * Click callback that writes the season's number into selectedSeason, which SeasonItemContent
 * reads to mark the selected chip.
 */
package com.fenterex.player.ui.series

import androidx.compose.runtime.MutableIntState
import com.fenterex.player.data.Season

internal class SeasonSelectAction(
    private val season: Season,
    private val selectedSeason: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        selectedSeason.intValue = season.number
    }
}
