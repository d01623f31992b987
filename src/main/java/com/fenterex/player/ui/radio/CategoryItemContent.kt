/*
 * Draws one category from a lazy list as a chip; a click stores that category's id in the shared
 * state, and a chip shows as selected when the state equals its id.
 */
package com.fenterex.player.ui.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.fenterex.player.data.LiveCategory

private class CategoryItemContent(
    private val items: List<*>,
    private val selectedCatState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each element of items must be a LiveCategory, or this cast throws.
        val category = items[index] as LiveCategory
        val selected = selectedCatState.value == category.id
        CategoryChip(
            label = category.name,
            selected = selected,
            onClick = { selectedCatState.value = category.id },
        )
    }
}
