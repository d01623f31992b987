package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

// Selectează categoria rândului din panoul de categorii.
internal class CategorySelectAction(
    private val state: LiveListState,
    private val category: LiveCategory,
) : () -> Unit {
    /**
     * Invoking as a click handler and calling select() do the same thing.
     */
    override fun invoke() = select()
    fun select() = state.alegeCategoria(category.id)
}
