package com.fenterex.player.data

/**
 * Coduri pentru erorile DNS Manager.
 */
object DnsError {
    /** Hostul nu a putut fi rezolvat. */
    const val DNS_RESOLVE = "dns_resolve"

    /** Conexiune refuzata. */
    const val CONNECTION_REFUSED = "connection_refused"

    /** Handshake TLS esuat. */
    const val TLS = "tls"

    /** Timp de raspuns depasit. */
    const val TIMEOUT = "timeout"

    /** Eroare HTTP. */
    const val HTTP_ERROR = "http_error"

    /** Autentificare esuata. */
    const val AUTH_FAILED = "auth_failed"
}
