package com.fenterex.player.ui.home

import com.fenterex.player.data.History

// Default content type for the lazy history items: none.
object HistoryItemsNullLambda : Function1<History.Item,Nothing?> {
  /**
   * The argument is ignored, so every history item gets the same null type.
   */
  override fun invoke(item: History.Item): Nothing? = null
}
