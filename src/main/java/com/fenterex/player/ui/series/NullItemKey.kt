/*
 * Item-to-value function that ignores its argument and always returns null.
 */
package com.fenterex.player.ui.series

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
