/*
 * Index-based span lookup for a lazy grid that calls span with the given span scope as receiver,
 * plus the index and items[i].
 */
package com.fenterex.player.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanLookup(
    private val span: LazyGridItemSpanScope.(Int, Any) -> GridItemSpan,
    private val items: List<Any>,
) {
    operator fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return span(scope, i, items[i])
    }
}
