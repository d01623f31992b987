/*
 * Item key function that maps every value to null.
 */
package com.fenterex.player.ui.radio

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
