/*
 * Renders one category-strip chip for index i, highlighted when its id equals stare.selectedCat,
 * with a click that selects that category.
 */
package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.fenterex.player.data.LiveCategory

class CategoryStripItem(
    private val items: List<LiveCategory>,
    private val stare: LiveListState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                        val category = items[i]
                        // The click action is remembered per stare and category, so recomposition
                        // reuses it until either one changes.
                        CategoryChip(
                            nume = category.name,
                            aleasa = stare.selectedCat == category.id,
                            onClick = remember(stare, category) { CategoryStripSelectAction(stare, category) },
                        )
    }
}
