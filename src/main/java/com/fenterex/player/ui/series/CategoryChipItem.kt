/*
 * Renders one category chip for a lazy list by casting the item at index i to SeriesCategory and
 * comparing its id with the shared selected id.
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fenterex.player.data.SeriesCategory

private class CategoryChipItem(
    private val items: List<Any>,
    private val selectedCat: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // A non-SeriesCategory item here throws ClassCastException.
        val category = items[i] as SeriesCategory
        val label = category.name
        val selected = selectedCat.value == category.id
        // The action is rebuilt only when the category at this slot changes.
        val onClick = remember(category) { CategorySelectAction(category, selectedCat) }
        CategoryChip(label, selected, onClick)
    }
}
