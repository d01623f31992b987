// Stands in for an Xtream Codes server, as data/XtreamApi.kt uses it: player_api.php (accounts,
// live/radio, movies, series) and the stream paths /live, /movie, /series, which answer a short
// placeholder clip; every image URL answers one placeholder PNG. Content from
// stubs/data/xtream.json and stubs/media/.
package com.fenterex.player.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serverul Xtream de înlocuire. În datele citite, `{xtream}` devine adresa lui; `exp_date` se
 * calculează la pornire din `days` al fiecărui cont.
 */
class XtreamStub(dir: File) {
    private val http = Http(::handle)
    /** Adresa de bază, fără `/` la final, ca în `dns_servers` al panoului. */
    val baseUrl: String = http.baseUrl

    /** Cererile primite, în ordine: calea și query-ul, așa cum au venit (ex. `/movie/u/p/501.mp4`). */
    val requests = CopyOnWriteArrayList<String>()

    private val data = JSONObject(File(dir, "data/xtream.json").readText().replace("{xtream}", baseUrl))
    private val ts = File(dir, "media/clip.ts").readBytes()
    private val mp4 = File(dir, "media/clip.mp4").readBytes()
    private val png = File(dir, "media/placeholder.png").readBytes()

    /**
     * The expiry sent as exp_date is this startup time plus each account's days, counted in
     * seconds (for example, days 30 adds 2,592,000). It therefore always lies that far ahead of
     * when the stub started, unlike a real server, which keeps a fixed expiry per account.
     */
    private val now = System.currentTimeMillis() / 1000
    private val accounts: List<JSONObject> = objects(data.getJSONArray("accounts"))
    private val liveIds = objects(data.getJSONArray("live_streams")).map { it.get("stream_id").toString() }.toSet()
    private val movieIds = objects(data.getJSONArray("vod_streams")).map { it.get("stream_id").toString() }.toSet()
    private val episodeIds = data.getJSONObject("series_info").let { all ->
        all.keys().asSequence().toList().flatMap { s ->
            val eps = all.getJSONObject(s).getJSONObject("episodes")
            eps.keys().asSequence().toList().flatMap { season -> objects(eps.getJSONArray(season)).map { it.getString("id") } }
        }.toSet()
    }

    init {
        http.start()
    }

    fun stop() = http.stop()

    private fun handle(ex: HttpExchange) {
        requests.add(ex.requestURI.toString())
        val parts = ex.requestURI.rawPath.split('/').drop(1).map { URLDecoder.decode(it, "UTF-8") }
        when {
            parts == listOf("player_api.php") -> playerApi(ex)
            parts.size == 4 && parts[0] in STREAM_KINDS -> stream(ex, parts[0], parts[1], parts[2], parts[3])
            parts.last().substringAfterLast('.').lowercase() in IMAGE_EXTS -> send(ex, 200, "image/png", png)
            else -> send(ex, 404, "text/plain", ByteArray(0))
        }
    }

    private fun account(username: String?, password: String?): JSONObject? =
        accounts.firstOrNull { it.getString("username") == username && it.getString("password") == password }

    private fun playerApi(ex: HttpExchange) {
        val q = query(ex)
        val acc = account(q["username"], q["password"])
            ?: return sendJson(ex, """{"user_info":{"auth":0}}""")
        sendJson(ex, when (q["action"]) {
            null -> JSONObject().put("user_info", userInfo(acc)).toString()
            "get_live_categories" -> data.getJSONArray("live_categories").toString()
            "get_live_streams" -> data.getJSONArray("live_streams").toString()
            "get_vod_categories" -> data.getJSONArray("vod_categories").toString()
            "get_vod_streams" -> data.getJSONArray("vod_streams").toString()
            "get_series_categories" -> data.getJSONArray("series_categories").toString()
            "get_series" -> data.getJSONArray("series").toString()
            "get_vod_info" -> vodInfo(q["vod_id"].orEmpty())
            "get_series_info" -> data.getJSONObject("series_info").optJSONObject(q["series_id"].orEmpty())?.toString() ?: "{}"
            else -> "[]"
        })
    }

    private fun userInfo(acc: JSONObject): JSONObject = JSONObject()
        .put("username", acc.getString("username"))
        .put("password", acc.getString("password"))
        .put("auth", 1)
        .put("status", acc.getString("status"))
        .put("exp_date", (now + acc.getLong("days") * 86_400).toString())
        .put("is_trial", acc.getString("is_trial"))
        .put("active_cons", acc.getString("active_cons"))
        .put("max_connections", acc.getString("max_connections"))
        .put("allowed_output_formats", JSONArray().put("m3u8").put("ts"))

    private fun vodInfo(id: String): String {
        val movie = objects(data.getJSONArray("vod_streams")).firstOrNull { it.get("stream_id").toString() == id }
            ?: return "{}"
        val movieData = JSONObject()
        for (k in listOf("stream_id", "name", "added", "category_id", "container_extension")) movieData.put(k, movie.get(k))
        return JSONObject()
            .put("info", data.getJSONObject("vod_info").optJSONObject(id) ?: JSONObject())
            .put("movie_data", movieData)
            .toString()
    }

    /** `/{kind}/{u}/{p}/{id}.{ext}`: 403 pentru un cont greșit, 404 pentru un id necunoscut. */
    private fun stream(ex: HttpExchange, kind: String, username: String, password: String, file: String) {
        if (account(username, password) == null) return send(ex, 403, "text/plain", ByteArray(0))
        val id = file.substringBeforeLast('.')
        val ext = file.substringAfterLast('.', "")
        val known = when (kind) {
            "live" -> id in liveIds && (ext == "ts" || ext == "m3u8")
            "movie" -> id in movieIds
            else -> id in episodeIds
        }
        if (!known) return send(ex, 404, "text/plain", ByteArray(0))
        // Every known live channel gets the same short clip, and its m3u8 is a closed one-segment
        // playlist, unlike a real live stream that keeps running. All movies and episodes share
        // one mp4.
        when {
            kind != "live" -> sendMedia(ex, "video/mp4", mp4)
            ext == "ts" -> sendMedia(ex, "video/mp2t", ts)
            // Un playlist HLS încheiat, cu un singur segment: calea .ts a aceluiași canal.
            else -> send(ex, 200, "application/vnd.apple.mpegurl", """
                #EXTM3U
                #EXT-X-VERSION:3
                #EXT-X-TARGETDURATION:2
                #EXT-X-MEDIA-SEQUENCE:0
                #EXT-X-PLAYLIST-TYPE:VOD
                #EXTINF:2.0,
                $id.ts
                #EXT-X-ENDLIST
                """.trimIndent().plus("\n").toByteArray())
        }
    }

    private fun objects(arr: JSONArray): List<JSONObject> = (0 until arr.length()).map { arr.getJSONObject(it) }

    private companion object {
        val STREAM_KINDS = setOf("live", "movie", "series")
        val IMAGE_EXTS = setOf("png", "jpg", "jpeg")
    }
}
