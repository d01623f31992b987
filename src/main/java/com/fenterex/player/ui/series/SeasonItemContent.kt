package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fenterex.player.data.Season

/**
 * Draws one season chip. Clicking it sets selectedSeason to that season's number.
 */
class SeasonItemContent(
    private val items: List<Any?>,
    private val selectedSeason: MutableIntState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }

        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }

        // Skips the chip when neither scope nor index changed and skipping is allowed.
        if (!composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }

            // Throws ClassCastException if items holds anything but Season.
            val s = items[index] as Season
            composer.startReplaceGroup(1198046566)
            sourceInformation(composer, "CN(s)*243@11771L29,240@11559L280:SeriesDetailScreen.kt#hvtva2")
            val label = "Sezonul ${s.number}"
            // Selection compares numbers, so seasons sharing a number all show as selected.
            val selected = s.number == selectedSeason.intValue
            sourceInformationMarkerStart(composer, 1839768514, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // Reuse the cached select callback unless its inputs changed
            val invalid = composer.changed(selectedSeason) or composer.changedInstance(s)
            val remembered = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, so the first pass always creates the
            // action.
            val rememberedAction = if (invalid || remembered == Composer.Empty) {
                val action = SeasonSelectAction(s, selectedSeason)
                composer.updateRememberedValue(action)
                action
            } else {
                remembered
            }

            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedAction as Function0<Unit>
            // Pairs with the remember marker start and must close before SeasonChip.
            sourceInformationMarkerEnd(composer)
            SeasonChip(label, selected, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
