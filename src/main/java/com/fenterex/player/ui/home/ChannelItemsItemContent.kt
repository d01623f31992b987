/*
 * Draws the channel at index i of items as a ChannelCard showing its name, number and logo.
 */
package com.fenterex.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenterex.player.data.LiveChannel

class ChannelItemsItemContent(
  private val items: List<LiveChannel>,
  private val onPlayChannel: (LiveChannel) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    i: Int,
  ) {
    val channel: LiveChannel = items[i]
    ChannelCard(
      name = channel.name,
      number = channel.number,
      onClick = {
        onPlayChannel(channel)
      },
      logoUrl = channel.logoUrl,
    )
  }
}
