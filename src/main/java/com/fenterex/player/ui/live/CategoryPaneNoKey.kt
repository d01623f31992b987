package com.fenterex.player.ui.live

/** Tipul de conținut implicit: null pentru orice element. */
object CategoryPaneNoKey : (Any?) -> Any? by { null }
