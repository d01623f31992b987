/*
 * Maps a list index to the content type of the history item at that position.
 */
package com.fenterex.player.ui.home

import com.fenterex.player.data.History

class HistoryItemsContentTypeLambda(
  private val contentType: (History.Item) -> Any?,
  private val items: List<@ParameterName(name = "item") History.Item>,
) : Function1<Int,Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
