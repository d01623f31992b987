package com.fenterex.player.data

/**
 * Un server DNS configurat.
 */
data class DnsServer(
    val id: Int,
    val name: String,
    val url: String,
    val priority: Int,
)
