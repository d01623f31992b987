package com.fenterex.player.ui.home

import com.fenterex.player.data.VodMovie

// Default content type for the lazy movie items: none.
object MovieItemsNullLambda : Function1<VodMovie,Nothing?> {
  /**
   * The argument is ignored, so every movie gets the same null type.
   */
  override fun invoke(movie: VodMovie): Nothing? = null
}
