/*
 * Bundles live categories and channels with the time they were fetched.
 */
package com.fenterex.player.data

data class LiveContent(
    val categories: List<LiveCategory>,
    val channels: List<LiveChannel>,
    val fetchedAt: Long,
)
