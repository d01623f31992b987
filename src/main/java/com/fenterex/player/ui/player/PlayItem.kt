/*
 * One entry of the play list; url may be null.
 */
package com.fenterex.player.ui.player

data class PlayItem(
    val title: String, val url: String?,
    val kind: String = "", val id: String = "", val posterUrl: String = "",
    val container: String = "",
)
