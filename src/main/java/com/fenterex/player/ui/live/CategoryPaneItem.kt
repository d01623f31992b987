package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.fenterex.player.data.LiveCategory

class CategoryPaneItem(
    private val items: List<LiveCategory>,
    private val numar: Map<String, Int>,
    private val stare: LiveListState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(it: LazyItemScope, i: Int, composer: Composer, changed1: Int) {
        var changed = changed1
        // Bits 1–2 describe the scope argument: 4 means changed, 2 unchanged; the composer is
        // asked only when the caller left them unset.
        if ((changed1 and 6) == 0) changed = changed or (if (composer.changed(it)) 4 else 2)
        // Same for the index in bits 4–5: 32 changed, 16 unchanged.
        if ((changed1 and 0x30) == 0) changed = changed or (if (composer.changed(i)) 32 else 16)
        // Recomposes unless both arguments are reported unchanged; otherwise the group is skipped.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 1)) {
            if (isTraceInProgress()) traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
                        val category = items[i]
                        // A category missing from numar shows 0 channels; the click handler is
                        // kept until stare or category changes.
                        CategoryRow(
                            nume = category.name,
                            nrCanale = numar[category.id] ?: 0,
                            aleasa = stare.selectedCat == category.id,
                            onClick = remember(stare, category) { CategorySelectAction(stare, category) },
                        )
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
