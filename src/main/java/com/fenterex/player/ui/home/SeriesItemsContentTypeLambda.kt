/*
 * Maps a list index to the content type of the series at that position.
 */
package com.fenterex.player.ui.home

import com.fenterex.player.data.Series

class SeriesItemsContentTypeLambda(
  private val contentType: (Series) -> Any?,
  private val items: List<@ParameterName(name = "series") Series>,
) : Function1<Int,Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
