/*
 * Describes one live channel; streamType decides whether it counts as radio.
 */
package com.fenterex.player.data

/** Canal live. */
data class LiveChannel(
    val streamId: Int,
    val name: String,
    val logoUrl: String,
    val categoryId: String,
    val epgId: String,
    val number: Int,
    val streamType: String = "live",
    val isAdult: Boolean = false,
) {
    /**
     * Case-insensitive match on radio_streams.
     */
    val isRadio: Boolean get() = streamType.equals("radio_streams", ignoreCase = true)
}
