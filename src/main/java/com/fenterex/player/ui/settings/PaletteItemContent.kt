/*
 * Draws one palette chip for a list index and marks it selected when its id matches the stored
 * palette id. Tapping a chip passes that palette's id to onPaleta.
 */
package com.fenterex.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenterex.player.ui.theme.PALETE
import com.fenterex.player.ui.theme.Paleta

class PaletteItemContent(
    private val items: List<Paleta>,
    private val selectedPaleta: String,
    private val onPaleta: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, or this throws.
        val p = items[i]
        PaletteChip(
            p,
            // With no palette chosen yet, the first one is shown as selected.
            selectedPaleta == p.id || (selectedPaleta.isBlank() && p.id == PALETE.first().id),
            { onPaleta(p.id) },
        )
    }
}
