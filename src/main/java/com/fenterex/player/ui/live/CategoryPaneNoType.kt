package com.fenterex.player.ui.live

/** Tipul de conținut implicit: null pentru orice element. */
object CategoryPaneNoType : (Any?) -> Any? by { null }
