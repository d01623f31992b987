/*
 * Gives every list item the same null content type, whatever the item.
 */
package com.fenterex.player.ui.settings

/**
 * Content type function that yields null for every item, whatever its value.
 */
object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
