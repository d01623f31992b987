/*
 * Maps a list index to the key of the series at that position in items.
 */
package com.fenterex.player.ui.home

import com.fenterex.player.data.Series

class SeriesItemsKeyLambda(
  private val key: (Series) -> Any,
  private val items: List<@ParameterName(name = "series") Series>,
) : Function1<Int,Any> {
  override fun invoke(i: Int): Any = key(items[i])
}
