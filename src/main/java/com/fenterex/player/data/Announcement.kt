package com.fenterex.player.data

/** Un anunt global. */
data class Announcement(
    val id: Int,
    val title: String,
    val message: String,
    val type: String,
    val display: String,
)
