package com.fenterex.player.data

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Testul de viteza. Descarca un fisier de test de pe URL-ul din panou
 * si masoara cat a durat, in Mbps.
 *
 * In loc sa descarce tot, se opreste dupa limita de timp sau de octeti,
 * oricare vine primul.
 */
object SpeedTest {

    private const val TAG = "TvroSpeedTest"

    /** Cat masoram descarcarea, in milisecunde. */
    private const val MAX_MS = 10_000L

    /** Peste asta nu mai continuam, indiferent cat timp a trecut. */
    private const val MAX_BYTES = 40L * 1024 * 1024

    data class Result(
        /** Viteza medie masurata, in Mbps. */
        val mbps: Double,
        /** Cat a durat pana a venit primul octet, in milisecunde. */
        val latencyMs: Long,
        /** Cati octeti s-au descarcat pana la oprire. */
        val bytes: Long,
    )

    /** Clientul comun, cu timeout de citire de 20 de secunde. */
    private val client by lazy {
        Net.client.newBuilder()
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** Un verdict in romana pentru viteza masurata. */
    fun verdict(mbps: Double): String = when {
        // The first matching band wins, so each band covers from the previous limit up to its own.
        mbps < 3 -> "Prea puțin. Imaginea se va întrerupe des."
        mbps < 6 -> "Suficient pentru calitate standard, riscant pentru HD."
        mbps < 15 -> "Bun pentru HD."
        mbps < 30 -> "Bun pentru HD, suficient de obicei și pentru 4K."
        else -> "Foarte bun. Ajunge pentru orice, inclusiv 4K."
    }

    suspend fun run(url: String): kotlin.Result<Result> = withContext(Dispatchers.IO) {
        if (url.isBlank()) {
            return@withContext kotlin.Result.failure(IllegalStateException("Testul nu e configurat în panou."))
        }

        try {
            val req = Request.Builder()
                .url(url)
                .header("User-Agent", "TVRO (Android)")
                // Fara comprimare, ca sa numaram octetii reali.
                .header("Accept-Encoding", "identity")
                .header("Cache-Control", "no-cache")
                .build()

            val started = System.nanoTime()

            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    return@withContext kotlin.Result.failure(HttpStatusException(resp.code, url))
                }
                val body = resp.body
                    ?: return@withContext kotlin.Result.failure(IllegalStateException("Raspuns gol."))

                val stream = body.byteStream()
                val buffer = ByteArray(64 * 1024)

                // Prima citire da latenta pana la primul octet.
                val firstRead = stream.read(buffer)
                // A read of -1 or 0 means nothing arrived, so there is no latency to report.
                if (firstRead <= 0) {
                    return@withContext kotlin.Result.failure(IllegalStateException("Fisier gol."))
                }
                // The timing window starts after the first read, so the measured speed excludes
                // the wait for the first byte, yet those first bytes still count in the total.
                val windowStart = System.nanoTime()
                val ttfbNanos = windowStart - started
                val latencyMs = ttfbNanos / 1_000_000

                var total = firstRead.toLong()

                while (true) {
                    val windowMs = (System.nanoTime() - windowStart) / 1_000_000
                    // Limits are checked before each read, so the total can pass MAX_BYTES by up
                    // to one 64 KiB buffer.
                    if (windowMs >= MAX_MS || total >= MAX_BYTES) break

                    val read = stream.read(buffer)
                    if (read <= 0) break
                    total += read
                }

                val windowNanos = System.nanoTime() - windowStart
                // At least 1 ms, so a body read within the same millisecond does not divide by
                // zero. Example: 12_500_000 bytes in 10_000 ms gives 100_000_000 bits / 10 s = 10
                // Mbps.
                val windowMs = (windowNanos / 1_000_000).coerceAtLeast(1)

                // Mbps = biti / secunde / un milion (zecimal, nu MiB).
                val mbps = (total * 8.0) / (windowMs / 1000.0) / 1_000_000.0

                kotlin.Result.success(Result(mbps = mbps, latencyMs = latencyMs, bytes = total))
            }
        } catch (e: Exception) {
            // Only thrown errors are logged; HTTP status and empty-body failures return without a
            // log entry.
            Log.w(TAG, "Testul de viteza a esuat: ${e.message}")
            kotlin.Result.failure(e)
        }
    }
}
