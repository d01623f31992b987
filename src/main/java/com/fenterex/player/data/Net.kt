/*
 * Holds one lazily built OkHttp client with blocking GET and POST helpers, and turns thrown errors
 * into labels and Romanian UI messages. getText either returns the response body or throws,
 * including HttpStatusException for a non-2xx status. postJsonQuietly discards the response and
 * any exception. An exception thrown by getText can be passed to classify or humanMessage to get a
 * label and a message for the same failure.
 */
package com.fenterex.player.data

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Shared HTTP client + JSON helpers with short connect/read timeouts (8-12s).
 * Retry policy is left to the caller.
 */
object Net {
    private const val JSON = "application/json; charset=utf-8"

    /**
     * Built on first access and then reused by every call, so requests share one connection pool.
     */
    val client: OkHttpClient by lazy {
        // retryOnConnectionFailure lets OkHttp itself retry some failed connections before the
        // caller sees an error.
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .writeTimeout(12, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    fun getText(url: String, userAgent: String): String {
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept", "application/json")
            .get()
            .build()
        // execute() blocks the calling thread until a response arrives or a timeout fires, and use
        // closes the response afterwards.
        client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // The body is read before the status check, but on failure it is dropped and only the
            // status code and URL are kept.
            if (!resp.isSuccessful) throw HttpStatusException(resp.code, url)
            return body
        }
    }

    fun postJsonQuietly(url: String, json: String, userAgent: String) {
        // Any failure here is swallowed, whether from building the request or from the network, so
        // the caller never learns if the post arrived.
        try {
            val req = Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(json.toRequestBody(JSON.toMediaType()))
                .build()
            // Closing the response releases the connection even though the body is never read.
            client.newCall(req).execute().use { /* fire and forget */ }
        } catch (_: Exception) { /* swallow */ }
    }

    /** Classify a thrown network error into a short stable label. */
    fun classify(e: Throwable): String = when (e) {
        is UnknownHostException -> DnsError.DNS_RESOLVE
        is SocketTimeoutException -> DnsError.TIMEOUT
        is ConnectException -> DnsError.CONNECTION_REFUSED
        is SSLException -> DnsError.TLS
        is HttpStatusException -> DnsError.HTTP_ERROR
        is IOException -> DnsError.TIMEOUT
        else -> DnsError.TIMEOUT
    }

    /** Short actionable Romanian message for the UI. */
    fun humanMessage(e: Throwable): String = when (e) {
        is UnknownHostException -> "Serverul nu a putut fi găsit. Verifică internetul."
        is SocketTimeoutException -> "Serverul nu răspunde. Încearcă din nou."
        is ConnectException -> "Conexiunea a fost refuzată de server."
        is SSLException -> "Problemă de securitate la conectare."
        is HttpStatusException -> "Serverul a răspuns cu eroare (${e.code})."
        is IOException -> "Nu există conexiune la internet."
        else -> "A apărut o eroare neașteptată."
    }
}
