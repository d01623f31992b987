/*
 * Wraps the Xtream Codes player API: it builds query URLs for player_api.php, fetches each body
 * through Net.getText with the configured user agent, and maps the JSON into the app's models.
 * Every call is stateless and takes the server base URL and credentials, so authenticate is
 * typically used first to check them, and the same three values are then passed to the list,
 * detail and stream-URL methods. List parsers drop entries they cannot key and fill gaps with
 * defaults. The stream-URL builders only format paths and make no network request.
 */
package com.fenterex.player.data

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Xtream Codes client (player_api.php).
 *
 * seriesCategories  -> get_series_categories
 * seriesList        -> get_series        (full list)
 * seriesInfo        -> get_series_info   (seasons/episodes + plot, cast, rating)
 * episodeStreamUrl  -> /series/{u}/{p}/{id}.{ext}
 */
class XtreamApi(private val userAgent: String) {

    /** Returns account info on success, null if credentials are wrong. */
    fun authenticate(baseUrl: String, username: String, password: String): XtreamAccount? {
        // Unlike the other requests, this one has no action parameter. The credentials go through
        // enc, so characters such as '&' or '=' in a password cannot break the query string.
        val url = "$baseUrl/player_api.php?username=${enc(username)}&password=${enc(password)}"
        // The org.json constructor throws JSONException if the body is not a JSON object, and that
        // exception escapes this method. Only a missing user_info object or a failed auth check
        // produces the null result.
        val body = JSONObject(Net.getText(url, userAgent))
        val info = body.optJSONObject("user_info") ?: return null
        // `auth` may come back as 1 (number) or "1" (string) — normalize.
        val auth = info.opt("auth")?.toString()?.trim()
        // Given {"auth":1}, opt returns the number 1, which stringifies to "1" and passes. Given
        // "0", or no auth key at all, the method returns null.
        if (auth != "1") return null

        // For exp_date, the values "", "null" and "0" all become a null expiresAt, while "12345"
        // becomes 12345L. isTrial is true only for exactly "1". If the connection counts are
        // missing or non-numeric, they default to 0 active and 1 maximum.
        return XtreamAccount(
            username = info.optString("username", username),
            status = info.optString("status", "").ifBlank { "Unknown" },
            expiresAt = info.opt("exp_date")?.toString()?.trim()
                ?.takeIf { it.isNotEmpty() && it != "null" && it != "0" }
                ?.toLongOrNull(),
            isTrial = info.opt("is_trial")?.toString()?.trim() == "1",
            activeConnections = info.opt("active_cons")?.toString()?.toIntOrNull() ?: 0,
            maxConnections = info.opt("max_connections")?.toString()?.toIntOrNull() ?: 1,
            serverUrl = baseUrl,
        )
    }

    /** Live TV categories. */
    fun liveCategories(baseUrl: String, username: String, password: String): List<LiveCategory> {
        val body = Net.getText(action(baseUrl, username, password, "get_live_categories"), userAgent)
        val arr = JSONArray(body)
        // mapNotNull skips non-object entries and entries with a blank category_id, and keeps the
        // server's order for the rest.
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            val id = o.opt("category_id")?.toString()?.trim().orEmpty()
            if (id.isEmpty()) return@mapNotNull null
            LiveCategory(id, o.optString("category_name", "Fără nume"))
        }
    }

    /**
     * The value is trimmed and lowercased before the check, so the number 1, the string "1" and
     * the values true or "TRUE" all count as adult. A missing key or any other value returns
     * false.
     */
    private fun esteAdult(o: JSONObject): Boolean {
        val v = o.opt("is_adult")?.toString()?.trim()?.lowercase() ?: return false
        return v == "1" || v == "true"
    }

    /** Full live channel list. */
    fun liveStreams(baseUrl: String, username: String, password: String): List<LiveChannel> {
        val body = Net.getText(action(baseUrl, username, password, "get_live_streams"), userAgent)
        val arr = JSONArray(body)
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // stream_id may arrive as a number or a string. A value of " 42 " parses to 42, while
            // "abc" or a missing key drops the whole entry.
            val streamId = o.opt("stream_id")?.toString()?.trim()?.toIntOrNull() ?: return@mapNotNull null
            LiveChannel(
                streamId = streamId,
                name = o.optString("name", "Canal $streamId").trim(),
                logoUrl = o.optString("stream_icon", "").trim(),
                categoryId = o.opt("category_id")?.toString()?.trim().orEmpty(),
                epgId = o.optString("epg_channel_id", "").trim(),
                number = o.opt("num")?.toString()?.trim()?.toIntOrNull() ?: (i + 1),
                streamType = o.optString("stream_type", "live").trim().ifEmpty { "live" },
                isAdult = esteAdult(o),
            )
        }
    }

    /** Movie categories. */
    fun vodCategories(baseUrl: String, username: String, password: String): List<VodCategory> {
        val body = Net.getText(action(baseUrl, username, password, "get_vod_categories"), userAgent)
        val arr = JSONArray(body)
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            val id = o.opt("category_id")?.toString()?.trim().orEmpty()
            if (id.isEmpty()) return@mapNotNull null
            VodCategory(id, o.optString("category_name", "Fără nume"))
        }
    }

    /** Full movie list. */
    fun vodStreams(baseUrl: String, username: String, password: String): List<VodMovie> {
        val body = Net.getText(action(baseUrl, username, password, "get_vod_streams"), userAgent)
        val arr = JSONArray(body)
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            val streamId = o.opt("stream_id")?.toString()?.trim()?.toIntOrNull() ?: return@mapNotNull null
            VodMovie(
                streamId = streamId,
                name = o.optString("name", "Film $streamId").trim(),
                posterUrl = o.optString("stream_icon", "").trim(),
                categoryId = o.opt("category_id")?.toString()?.trim().orEmpty(),
                isAdult = esteAdult(o),
                container = o.optString("container_extension", "mp4").trim().ifEmpty { "mp4" },
                rating = o.opt("rating_5based")?.toString()?.trim()?.toDoubleOrNull() ?: 0.0,
                added = o.opt("added")?.toString()?.trim()?.toLongOrNull() ?: 0L,
            )
        }
    }

    /** Movie detail: get_vod_info. */
    fun vodInfo(baseUrl: String, username: String, password: String, vodId: Int): VodDetail {
        // vod_id is appended after the action parameter. The id is an Int, so it needs no
        // encoding.
        val url = "${action(baseUrl, username, password, "get_vod_info")}&vod_id=$vodId"
        val body = JSONObject(Net.getText(url, userAgent))
        // If the info object is missing, an empty object stands in, so every text field becomes ""
        // and the rating becomes 0.0 instead of the call failing.
        val info = body.optJSONObject("info") ?: JSONObject()
        return VodDetail(
            plot = info.optString("plot", "").trim(),
            cast = info.optString("cast", "").trim(),
            director = info.optString("director", "").trim(),
            genre = info.optString("genre", "").trim(),
            releaseDate = info.optString("releasedate", "").trim()
                .ifEmpty { info.optString("release_date", "").trim() },
            duration = info.optString("duration", "").trim(),
            rating = info.opt("rating_5based")?.toString()?.trim()?.toDoubleOrNull()
                ?: info.opt("rating")?.toString()?.trim()?.toDoubleOrNull() ?: 0.0,
            posterUrl = info.optString("movie_image", "").trim(),
        )
    }

    fun seriesCategories(baseUrl: String, username: String, password: String): List<SeriesCategory> {
        val body = Net.getText(action(baseUrl, username, password, "get_series_categories"), userAgent)
        val arr = JSONArray(body)
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            val id = o.opt("category_id")?.toString()?.trim().orEmpty()
            if (id.isEmpty()) return@mapNotNull null
            SeriesCategory(id, o.optString("category_name", "Fără nume"))
        }
    }

    /** Full series list. */
    fun seriesList(baseUrl: String, username: String, password: String): List<Series> {
        val body = Net.getText(action(baseUrl, username, password, "get_series"), userAgent)
        val arr = JSONArray(body)
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Entries whose series_id is not an integer are dropped, because that id is later
            // passed to seriesInfo.
            val seriesId = o.opt("series_id")?.toString()?.trim()?.toIntOrNull() ?: return@mapNotNull null
            Series(
                seriesId = seriesId,
                name = o.optString("name", "Serial $seriesId").trim(),
                coverUrl = o.optString("cover", "").trim(),
                categoryId = o.opt("category_id")?.toString()?.trim().orEmpty(),
                isAdult = esteAdult(o),
                rating = o.opt("rating_5based")?.toString()?.trim()?.toDoubleOrNull() ?: 0.0,
                lastModified = o.opt("last_modified")?.toString()?.trim()?.toLongOrNull() ?: 0L,
            )
        }
    }

    /** Series detail: episodes grouped by season. */
    fun seriesInfo(baseUrl: String, username: String, password: String, seriesId: Int): SeriesDetail {
        val url = "${action(baseUrl, username, password, "get_series_info")}&series_id=$seriesId"
        val body = JSONObject(Net.getText(url, userAgent))
        val info = body.optJSONObject("info") ?: JSONObject()
        // episodes is expected to be an object keyed by season number, with each value an array of
        // episodes. Any other shape yields no seasons.
        val episodesJson = body.optJSONObject("episodes") ?: JSONObject()

        val seasons = mutableListOf<Season>()
        // JSONObject key order is not guaranteed to follow the numbers, which is why the seasons
        // are sorted after the loop.
        val seasonKeys = episodesJson.keys()
        while (seasonKeys.hasNext()) {
            val key = seasonKeys.next()
            // Keys are trimmed and must parse as integers. " 2" becomes season 2, while a key like
            // "extra" is skipped.
            val number = key.trim().toIntOrNull() ?: continue
            val eArr = episodesJson.optJSONArray(key) ?: continue
            val list = mutableListOf<Episode>()
            for (j in 0 until eArr.length()) {
                val e = eArr.optJSONObject(j) ?: continue
                // The episode id stays a string because it is inserted verbatim into
                // episodeStreamUrl. Episodes with a blank id are skipped.
                val id = e.opt("id")?.toString()?.trim().orEmpty()
                if (id.isEmpty()) continue
                val einfo = e.optJSONObject("info") ?: JSONObject()
                list.add(
                    Episode(
                        id = id,
                        season = number,
                        number = e.opt("episode_num")?.toString()?.trim()?.toIntOrNull() ?: (j + 1),
                        title = e.optString("title", "").trim().ifEmpty { "Episodul ${j + 1}" },
                        container = e.optString("container_extension", "mp4").trim().ifEmpty { "mp4" },
                        duration = einfo.optString("duration", "").trim(),
                        plot = einfo.optString("plot", "").trim(),
                        imageUrl = einfo.optString("movie_image", "").trim(),
                    )
                )
            }
            // Seasons with no usable episodes are left out. sortBy is stable, so episodes that
            // share a number keep their array order.
            if (list.isNotEmpty()) {
                list.sortBy { it.number }
                seasons.add(Season(number, list))
            }
        }
        seasons.sortBy { it.number }

        return SeriesDetail(
            plot = info.optString("plot", "").trim(),
            cast = info.optString("cast", "").trim(),
            director = info.optString("director", "").trim(),
            genre = info.optString("genre", "").trim(),
            releaseDate = info.optString("releaseDate", "").trim()
                .ifEmpty { info.optString("releasedate", "").trim() },
            rating = info.opt("rating_5based")?.toString()?.trim()?.toDoubleOrNull()
                ?: info.opt("rating")?.toString()?.trim()?.toDoubleOrNull() ?: 0.0,
            coverUrl = info.optString("cover", "").trim(),
            seasons = seasons,
        )
    }

    /**
     * Only the username and password are URL-encoded. episodeId and container are inserted as
     * given. With id "123" and a blank container, the URL ends in /series/u/p/123.mp4.
     */
    fun episodeStreamUrl(
        baseUrl: String, username: String, password: String,
        episodeId: String, container: String,
    ): String = "$baseUrl/series/${enc(username)}/${enc(password)}/$episodeId." +
        container.ifBlank { "mp4" }

    fun movieStreamUrl(
        baseUrl: String, username: String, password: String,
        streamId: Int, container: String,
    ): String = "$baseUrl/movie/${enc(username)}/${enc(password)}/$streamId." +
        container.ifBlank { "mp4" }

    /**
     * baseUrl is joined as given, and the action name is not encoded. The callers pass only fixed
     * action names.
     */
    private fun action(baseUrl: String, username: String, password: String, action: String): String =
        "$baseUrl/player_api.php?username=${enc(username)}&password=${enc(password)}&action=$action"

    /**
     * URLEncoder applies form encoding with UTF-8, so a space becomes '+' and '@' becomes "%40".
     * The same encoding is used both in query values and in the path segments of the stream URLs.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * hls selects the extension: true gives m3u8 and the default gives ts. For streamId 7, the
     * default call produces /live/u/p/7.ts.
     */
    fun liveStreamUrl(baseUrl: String, username: String, password: String, streamId: Int, hls: Boolean = false): String {
        val ext = if (hls) "m3u8" else "ts"
        return "$baseUrl/live/${enc(username)}/${enc(password)}/$streamId.$ext"
    }
}
