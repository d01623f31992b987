/*
 * Fetches the panel configuration and urgent announcements with GET requests, and sends device
 * registration and DNS server health reports as quiet POSTs, all against base. config and urgent
 * pass on exceptions from Net.getText and from JSONObject parsing. The reporting methods never
 * throw, because postJsonQuietly swallows every failure. Parsing uses opt* accessors, so a missing
 * field falls back to a default instead of raising an error.
 */
package com.fenterex.player.data

import org.json.JSONObject

/** Reseller panel API client. */
class PanelApi(private val userAgent: String, private val base: String = "https://panel.example") {

    fun config(deviceId: String): PanelConfig {
        val url = "$base/api/v1/config?device_id=$deviceId&reseller=tvro"
        val root = JSONObject(Net.getText(url, userAgent))
        // A missing "app" object becomes an empty one, so every app field below takes its default.
        val app = root.optJSONObject("app") ?: JSONObject()

        val dns = mutableListOf<DnsServer>()
        val dnsArr = root.optJSONArray("dns_servers")
        if (dnsArr != null) for (i in 0 until dnsArr.length()) {
            // Array entries that are not objects are skipped.
            val o = dnsArr.optJSONObject(i) ?: continue
            val url = o.optString("url").trimEnd('/')
            // Servers with an empty url are dropped, and a missing id or priority becomes 0.
            if (url.isNotEmpty()) dns.add(DnsServer(o.optInt("id"), o.optString("name"), url, o.optInt("priority")))
        }

        val anns = mutableListOf<Announcement>()
        val annArr = root.optJSONArray("announcements")
        if (annArr != null) for (i in 0 until annArr.length()) {
            val o = annArr.optJSONObject(i) ?: continue
            anns.add(
                Announcement(
                    id = o.optInt("id"),
                    title = o.optString("title"),
                    message = o.optString("message"),
                    type = o.optString("type", "info"),
                    display = o.optString("display", "banner"),
                ),
            )
        }

        // A non-numeric entry becomes 0 through optInt.
        val warnings = mutableListOf<Int>()
        root.optJSONArray("expiry_warning_days")?.let { arr ->
            for (i in 0 until arr.length()) warnings.add(arr.optInt(i))
        }

        // sortedBy is stable, so servers with equal priority keep the panel's order. A blank
        // country becomes null, and a missing or empty warning list becomes [3, 2, 1]. Keywords
        // are split on commas and trimmed, so " a, ,b " yields ["a", "b"].
        return PanelConfig(
            appName = app.optString("name", "TVRO"),
            minVersion = app.optInt("min_version", 1),
            latestVersion = app.optInt("latest_version", 1),
            latestVersionName = app.optString("latest_version_name"),
            updateNotes = app.optString("update_notes"),
            forceUpdate = app.optBoolean("force_update", false),
            updateUrl = app.optString("update_url"),
            supportUrl = app.optString("support_url"),
            detectedCountry = root.optString("detected_country").ifBlank { null },
            dnsServers = dns.sortedBy { it.priority },
            announcements = anns,
            expiryWarningDays = warnings.ifEmpty { listOf(3, 2, 1) },
            adultKeywords = root.optString("adult_keywords").split(',').map { it.trim() }.filter { it.isNotEmpty() },
            speedtestUrl = root.optString("speedtest_url"),
        )
    }

    fun urgent(): List<Announcement> {
        val root = JSONObject(Net.getText("$base/api/v1/urgent", userAgent))
        // A missing "a" array gives an empty list, and non-object entries are skipped. Every
        // urgent announcement gets display "overlay", and its type defaults to "info".
        val arr = root.optJSONArray("a") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let {
                Announcement(it.optInt("id"), it.optString("title"), it.optString("message"), it.optString("type", "info"), "overlay")
            }
        }
    }

    fun registerDevice(deviceId: String, deviceType: String, model: String, androidVersion: String, appVersion: String, xtreamUsername: String?) {
        // A null username is written as JSON null, so the "xtream_username" key is always present
        // in the body.
        val body = JSONObject()
            .put("device_id", deviceId)
            .put("device_type", deviceType)
            .put("model", model)
            .put("android_version", androidVersion)
            .put("app_version", appVersion)
            .put("xtream_username", xtreamUsername ?: JSONObject.NULL)
            .put("reseller", "tvro")
        Net.postJsonQuietly("$base/api/v1/device/register", body.toString(), userAgent)
    }

    fun reportDnsOk(dnsServerId: Int) {
        // A non-positive id skips the report. This includes 0, which config assigns when a server
        // has no id.
        if (dnsServerId <= 0) return
        val body = JSONObject().put("dns_server_id", dnsServerId)
        Net.postJsonQuietly("$base/api/v1/report/dns-ok", body.toString(), userAgent)
    }

    fun reportDnsFailure(dnsServerId: Int, errorType: String, deviceId: String, appVersion: String) {
        // The same guard applies here, so a server without a usable id is never reported as
        // failing.
        if (dnsServerId <= 0) return
        val body = JSONObject()
            .put("dns_server_id", dnsServerId)
            .put("error_type", errorType)
            .put("device_id", deviceId)
            .put("app_version", appVersion)
        Net.postJsonQuietly("$base/api/v1/report/dns-failure", body.toString(), userAgent)
    }
}
