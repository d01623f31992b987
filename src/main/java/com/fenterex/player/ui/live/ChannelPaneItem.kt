package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

import com.fenterex.player.data.LiveChannel
import com.fenterex.player.ui.tv.Densitate

class ChannelPaneItem(
    private val items: List<LiveChannel>,
    private val stare: LiveListState,
    private val densitate: Densitate,
    private val onPlay: (List<LiveChannel>, Int) -> Unit,
    private val vizibile: List<LiveChannel>,
    private val primulCanal: FocusRequester,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(it: LazyItemScope, i: Int, composer: Composer, changed1: Int) {
        var changed = changed1
        // Bits 1–2 hold the scope argument's state: 4 changed, 2 unchanged; asked of the composer
        // only when unset.
        if ((changed1 and 6) == 0) changed = changed or (if (composer.changed(it)) 4 else 2)
        // Bits 4–5 hold the index state: 32 changed, 16 unchanged.
        if ((changed1 and 0x30) == 0) changed = changed or (if (composer.changed(i)) 32 else 16)
        // Skips the row only when both arguments are reported unchanged.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 1)) {
            if (isTraceInProgress()) traceEventStart(2039820996, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
                        // Rows read items, but playback sends vizibile with index i, so both lists
                        // must share positions.
                        val channel = items[i]
                        // The play handler is rebuilt when onPlay, vizibile or i changes.
                        ChannelRow(
                            canal = channel,
                            favorit = channel.streamId in stare.favorites,
                            densitate = densitate,
                            onClick = remember(stare, channel) { ChannelPaneSelectAction(stare, channel) },
                            onPlay = remember(onPlay, vizibile, i) { ChannelPanePlayAction(onPlay, vizibile, i) },
                            // Doar primul canal primește cererea de focus.
                            focusRequester = if (i == 0) primulCanal else null,
                        )
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
