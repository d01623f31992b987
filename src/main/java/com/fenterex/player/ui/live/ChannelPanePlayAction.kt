/*
 * Click action calling onPlay with the captured vizibile list and index i, both fixed at creation.
 */
package com.fenterex.player.ui.live

import com.fenterex.player.data.LiveChannel

internal class ChannelPanePlayAction(
    private val onPlay: (List<LiveChannel>, Int) -> Unit,
    private val vizibile: List<LiveChannel>,
    private val i: Int,
) : () -> Unit {
    override fun invoke() = play()
    fun play() = onPlay(vizibile, i)
}
