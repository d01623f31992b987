package com.fenterex.player.ui.home

import com.fenterex.player.data.Series

// Default content type for the lazy series items: none.
object SeriesItemsNullLambda : Function1<Series,Nothing?> {
  /**
   * The argument is ignored, so every series gets the same null type.
   */
  override fun invoke(series: Series): Nothing? = null
}
