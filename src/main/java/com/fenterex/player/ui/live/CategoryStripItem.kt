package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.fenterex.player.data.LiveCategory

class CategoryStripItem(
    private val items: List<LiveCategory>,
    private val stare: LiveListState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(it: LazyItemScope, i: Int, composer: Composer, changed1: Int) {
        var changed = changed1
        // Bits 1–2 track the scope argument (4 changed, 2 unchanged), filled in only when the
        // caller left them unset.
        if ((changed1 and 6) == 0) changed = changed or (if (composer.changed(it)) 4 else 2)
        // Bits 4–5 do the same for the index: 32 or 16.
        if ((changed1 and 0x30) == 0) changed = changed or (if (composer.changed(i)) 32 else 16)
        // Runs the body unless both arguments are reported unchanged.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 1)) {
            if (isTraceInProgress()) traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
                        // The click handler is rebuilt only when stare or category changes.
                        val category = items[i]
                        CategoryChip(
                            nume = category.name,
                            aleasa = stare.selectedCat == category.id,
                            onClick = remember(stare, category) { CategoryStripSelectAction(stare, category) },
                        )
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
