/*
 * Click handler that passes its fixed series to onOpen when invoked.
 */
package com.fenterex.player.ui.series

import com.fenterex.player.data.Series

internal class OpenSeriesAction(
    private val onOpen: (Series) -> Unit,
    private val series: Series,
) : () -> Unit {
    override fun invoke() {
        onOpen(series)
    }
}
