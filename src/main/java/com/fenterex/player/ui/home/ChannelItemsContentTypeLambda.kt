/*
 * Maps a list index to the content type of the channel at that position in items.
 */
package com.fenterex.player.ui.home

import com.fenterex.player.data.LiveChannel

class ChannelItemsContentTypeLambda(
  private val contentType: (LiveChannel) -> Any?,
  private val items: List<@ParameterName(name = "channel") LiveChannel>,
) : Function1<Int,Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
