/*
 * Maps a list index to the content type of the movie at that position in items.
 */
package com.fenterex.player.ui.home

import com.fenterex.player.data.VodMovie

class MovieItemsContentTypeLambda(
  private val contentType: (VodMovie) -> Any?,
  private val items: List<@ParameterName(name = "movie") VodMovie>,
) : Function1<Int,Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
