/*
 * Content-type function that maps any item, including null, to null.
 */
package com.fenterex.player.ui.series

object NoContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
