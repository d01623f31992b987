package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveCategory

// Selectează categoria cipului din banda de categorii.
internal class CategoryStripSelectAction(
    private val state: LiveListState,
    private val category: LiveCategory,
) : () -> Unit {
    override fun invoke() = select()
    /**
     * Uses the same state call as the pane row, so both select alike.
     */
    fun select() = state.alegeCategoria(category.id)
}
