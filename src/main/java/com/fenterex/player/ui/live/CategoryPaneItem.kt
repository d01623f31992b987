/*
 * Renders one category-pane row for index i: its name, its channel count from numar, a selected
 * mark when its id equals stare.selectedCat, and a click that selects it.
 */
package com.fenterex.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.fenterex.player.data.LiveCategory

class CategoryPaneItem(
    private val items: List<LiveCategory>,
    private val numar: Map<String, Int>,
    private val stare: LiveListState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                        val category = items[i]
                        // An id missing from numar shows 0 channels, and the click is remembered
                        // per stare and category.
                        CategoryRow(
                            nume = category.name,
                            nrCanale = numar[category.id] ?: 0,
                            aleasa = stare.selectedCat == category.id,
                            onClick = remember(stare, category) { CategorySelectAction(stare, category) },
                        )
    }
}
