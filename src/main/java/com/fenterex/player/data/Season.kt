/*
 * Holds one season: its number and its list of episodes.
 */
package com.fenterex.player.data

data class Season(val number: Int, val episodes: List<Episode>)
