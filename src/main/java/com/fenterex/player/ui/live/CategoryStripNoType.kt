/*
 * Content-type function returning null for every item, whatever the argument.
 */
package com.fenterex.player.ui.live

object CategoryStripNoType : (Any?) -> Any? by { null }
