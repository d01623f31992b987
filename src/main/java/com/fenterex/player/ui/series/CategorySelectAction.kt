/*
 * Function-object click handler: invoking it writes the category's id into the shared selection
 * state that chips compare against.
 */
package com.fenterex.player.ui.series

import androidx.compose.runtime.MutableState
import com.fenterex.player.data.SeriesCategory

internal class CategorySelectAction(
    private val category: SeriesCategory,
    private val selectedCat: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedCat.value = category.id
    }
}
