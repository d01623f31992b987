/*
 * Draws the category chip at a lazy-list index; tapping it stores that category's id in the shared
 * selection state, which marks any chip with that id as selected.
 */
package com.fenterex.player.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenterex.player.data.VodCategory

internal class CategoryItemContent(
    private val items: List<VodCategory>,
    private val selectedCat: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val cat = items[index]
        val selected = selectedCat.value == cat.id
        CategoryChip(cat.name, selected, {
            selectedCat.value = cat.id
        })
    }
}
