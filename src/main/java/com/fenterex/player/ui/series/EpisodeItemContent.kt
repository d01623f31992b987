package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.fenterex.player.data.Episode

/**
 * Draws one episode row in an indexed lazy list. Only index 0 receives primulEpisod.
 */
class EpisodeItemContent(
    private val items: List<Any?>,
    private val primulEpisod: FocusRequester?,
    private val allEpisodes: List<Episode>,
    private val onPlay: (List<Episode>, Int) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Asks the composer only when the caller has not already reported whether scope changed.
        // The same applies to index below.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }

        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }

        // Skips the whole row when neither input changed and the composer allows skipping.
        if (!composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }

            // Throws ClassCastException if items holds anything but Episode.
            val ep = items[index] as Episode
            composer.startReplaceGroup(-1710738637)
            sourceInformation(composer, "CN(i,ep)*265@12729L194,262@12556L394:SeriesDetailScreen.kt#hvtva2")
            // Focus requests can target the first row only. Every other row gets null.
            val focusReq = if (index == 0) primulEpisod else null
            sourceInformationMarkerStart(composer, 1468840872, "CC(remember):SeriesDetailScreen.kt#9igjgp")
            // Reuse the cached play callback unless its inputs changed
            val invalid = composer.changedInstance(allEpisodes) or
                composer.changed(ep) or
                composer.changed(onPlay)
            val remembered = composer.rememberedValue()
            // Composer.Empty marks a slot with nothing stored yet, so an action is created even
            // when no input reports a change.
            val rememberedAction = if (invalid || remembered == Composer.Empty) {
                val action = EpisodePlayAction(allEpisodes, onPlay, ep)
                composer.updateRememberedValue(action)
                action
            } else {
                remembered
            }

            @Suppress("UNCHECKED_CAST")
            val onPlayEp = rememberedAction as Function0<Unit>
            // Closes the remember marker before EpisodeRow, pairing it with the start above.
            sourceInformationMarkerEnd(composer)
            EpisodeRow(ep, onPlayEp, focusReq, composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
