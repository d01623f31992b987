package com.fenterex.player.ui.settings

/**
 * Key function that yields null for every item, whatever its value.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
