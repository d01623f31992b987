package com.fenterex.player.ui.home

import com.fenterex.player.data.LiveChannel

// Default content type for the lazy channel items: none.
object ChannelItemsNullLambda : Function1<LiveChannel,Nothing?> {
  /**
   * The argument is ignored, so every channel gets the same null type.
   */
  override fun invoke(channel: LiveChannel): Nothing? = null
}
