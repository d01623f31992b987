// Pornirea serverelor de înlocuire: panoul revânzătorului (PanelStub) și serverul Xtream Codes
// (XtreamStub), ambele pe 127.0.0.1, pe porturi libere, pentru teste și pentru pornirea de mână.
package com.fenterex.player.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Cele două servere de înlocuire, pornite împreună. [panelUrl] e valoarea pentru `tvro.panel`.
 */
class Stubs private constructor(val xtream: XtreamStub, val panel: PanelStub) {
    val panelUrl: String get() = panel.baseUrl
    val xtreamUrl: String get() = xtream.baseUrl

    fun stop() {
        panel.stop()
        xtream.stop()
    }

    companion object {
        /** [dir] e folderul `stubs` (date și media); implicit relativ la folderul de lucru. */
        fun start(dir: File = File("stubs")): Stubs {
            // Xtream pornește primul: adresa lui intră în lista de servere a panoului.
            val xtream = XtreamStub(dir)
            return Stubs(xtream, PanelStub(dir, xtream.baseUrl))
        }

        /** Pornire de mână: afișează adresele și rămâne pornit până la oprirea procesului. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = start(File(args.firstOrNull() ?: "stubs"))
            println("panel  ${s.panelUrl}   (-Dtvro.panel=${s.panelUrl})")
            println("xtream ${s.xtreamUrl}")
            Thread.currentThread().join()
        }
    }
}

/** Un server HTTP pe 127.0.0.1, pe un port liber, cu fire daemon. */
internal class Http(handler: (HttpExchange) -> Unit) {
    private val pool: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
            } finally {
                ex.close()
            }
        }
        server.executor = pool
    }

    fun start() = server.start()

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }
}

/** Parametrii din query, decodați ca formular (un „+” devine spațiu, ca la URLEncoder). */
internal fun query(ex: HttpExchange): Map<String, String> =
    ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('=')
        val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

internal fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
    ex.responseHeaders.set("Content-Type", type)
    ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
}

internal fun sendJson(ex: HttpExchange, json: String) =
    send(ex, 200, "application/json; charset=utf-8", json.toByteArray())

/** Un fișier media, cu suport pentru `Range: bytes=a-b` (reluarea de la o poziție). */
internal fun sendMedia(ex: HttpExchange, type: String, bytes: ByteArray) {
    ex.responseHeaders.set("Accept-Ranges", "bytes")
    val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
    if (range == null || range.size != 2) return send(ex, 200, type, bytes)
    val from = range[0].toIntOrNull() ?: 0
    val to = (range[1].toIntOrNull() ?: bytes.size - 1).coerceAtMost(bytes.size - 1)
    if (from > to) {
        ex.responseHeaders.set("Content-Range", "bytes */${bytes.size}")
        return send(ex, 416, type, ByteArray(0))
    }
    ex.responseHeaders.set("Content-Range", "bytes $from-$to/${bytes.size}")
    send(ex, 206, type, bytes.copyOfRange(from, to + 1))
}
