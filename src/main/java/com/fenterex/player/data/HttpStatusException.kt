package com.fenterex.player.data

import java.io.IOException

/** @param code cod HTTP. */
class HttpStatusException(val code: Int, val url: String) : IOException("HTTP $code la $url")
