package com.fenterex.player.data

/**
 * Top-level const, inlined at compile time wherever it is used.
 */
const val PANEL_BASE_URL = "https://streams.example"
