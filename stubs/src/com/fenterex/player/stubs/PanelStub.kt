// Stands in for the reseller panel that data/PanelApi.kt talks to: configuration, urgent
// announcements, device registration, DNS reports, and the files the configuration names (the
// speed-test payload and the update package). Content from stubs/data/panel.json.
package com.fenterex.player.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Panoul de înlocuire. În datele citite, `{panel}` devine adresa lui, `{xtream}` [xtreamUrl].
 */
class PanelStub(dir: File, xtreamUrl: String) {
    private val http = Http(::handle)
    /** Adresa de bază, fără `/` la final: valoarea pentru `tvro.panel`. */
    val baseUrl: String = http.baseUrl

    private val text = File(dir, "data/panel.json").readText().replace("{xtream}", xtreamUrl).replace("{panel}", baseUrl)
    private val data = JSONObject(text)

    /** Răspunsul la `/api/v1/config`; un test îl poate înlocui sau modifica. */
    @Volatile var config: JSONObject = data.getJSONObject("config")
    /** Elementele din `{"a": [...]}` de la `/api/v1/urgent`. */
    @Volatile var urgent: JSONArray = data.getJSONArray("urgent")

    /** Înapoi la datele din fișier, fără POST-urile primite. */
    fun reset() {
        JSONObject(text).let { config = it.getJSONObject("config"); urgent = it.getJSONArray("urgent") }
        posts.clear()
    }

    /** Ce a trimis aplicația prin POST, în ordine: (cale, corp JSON). */
    val posts = CopyOnWriteArrayList<Pair<String, String>>()

    private val speedtestBytes = data.getLong("speedtest_bytes")
    private val update = ByteArray(data.getInt("update_bytes")) { (it % 251).toByte() }

    init {
        http.start()
    }

    fun stop() = http.stop()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "POST") {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (path !in POST_PATHS) return send(ex, 404, "text/plain", ByteArray(0))
            posts.add(path to body)
            return sendJson(ex, """{"ok":true}""")
        }
        when (path) {
            "/api/v1/config" ->
                if (query(ex)["device_id"].isNullOrBlank()) send(ex, 400, "application/json", """{"error":"device_id"}""".toByteArray())
                else sendJson(ex, config.toString())
            "/api/v1/urgent" -> sendJson(ex, JSONObject().put("a", urgent).toString())
            pathOf(config.optString("speedtest_url")) -> sendPayload(ex)
            pathOf(config.optJSONObject("app")?.optString("update_url")) ->
                send(ex, 200, "application/vnd.android.package-archive", update)
            else -> send(ex, 404, "text/plain", ByteArray(0))
        }
    }

    /** Octeți generați, cât spun datele, trimiși pe bucăți. */
    private fun sendPayload(ex: HttpExchange) {
        ex.responseHeaders.set("Content-Type", "application/octet-stream")
        ex.sendResponseHeaders(200, speedtestBytes)
        val chunk = ByteArray(64 * 1024)
        ex.responseBody.use { out ->
            var left = speedtestBytes
            while (left > 0) {
                val n = minOf(left, chunk.size.toLong()).toInt()
                out.write(chunk, 0, n)
                left -= n
            }
        }
    }

    private fun pathOf(url: String?): String? =
        url?.takeIf { it.isNotBlank() }?.let { runCatching { URI(it).path }.getOrNull() }

    private companion object {
        val POST_PATHS = setOf("/api/v1/device/register", "/api/v1/report/dns-ok", "/api/v1/report/dns-failure")
    }
}
