package com.fenterex.player.data

import android.os.Build
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login-ul: panoul → lista de servere → autentificarea Xtream
 * pe fiecare server pe rând → înregistrarea dispozitivului.
 *
 * Un server care eșuează e raportat și se încearcă următorul, dar
 * "nume sau parolă greșite" oprește căutarea.
 */
suspend fun TvroRepository.login(username: String, password: String, remember: Boolean): LoginResult = withContext(Dispatchers.IO) {
    val deviceId = prefs.deviceId

    // A silent panel is not fatal; the last known server can still be tried.
    val cfg: PanelConfig? = try {
        panel.config(deviceId).also { lastConfig = it }
    } catch (e: Exception) {
        Log.w(TAG, "Panoul nu a raspuns: ${e.message}")
        null
    }
    val dnsList = cfg?.dnsServers.orEmpty()

    // Ordonare: ultimul server care a mers, apoi restul în ordinea din
    // panou. Dacă lista e goală, folosim măcar ultimul cunoscut.
    val ordered = buildList {
        val last = prefs.lastDnsUrl
        // Example: panel lists A, B, C and the last server was B, so the order is B, A, C.
        if (last != null) dnsList.firstOrNull { it.url == last }?.let(::add)
        addAll(dnsList.filter { it.url != last })
        // A last server missing from a non-empty panel list is never tried.
        if (isEmpty() && last != null) add(DnsServer(prefs.lastDnsId, "Ultimul cunoscut", last, 0))
    }
    if (ordered.isEmpty()) {
        return@withContext LoginResult.NoServer("Nu am putut obține adresa serverului. Verifică internetul și încearcă din nou.")
    }

    var lastError: Throwable? = null
    for (dns in ordered) {
        try {
            val account = xtream.authenticate(dns.url, username, password)
            // A null account means the credentials were rejected; returning here skips every
            // remaining server.
            if (account == null) {
                // Credențiale greșite verificate pe un server real: îl raportăm
                // OK, raportăm și "auth_failed" și ne oprim aici.
                panel.reportDnsOk(dns.id)
                panel.reportDnsFailure(dns.id, DnsError.AUTH_FAILED, deviceId, appVersion)
                return@withContext LoginResult.BadCredentials
            }
            panel.reportDnsOk(dns.id)
            // Saved only after success, so the next login tries this server first.
            prefs.lastDnsUrl = dns.url
            prefs.lastDnsId = dns.id
            // Without remember, nothing is stored, and loads that read these prefs fail.
            if (remember) {
                prefs.username = username
                prefs.password = password
            }
            // If this throws, the catch reports this server as failed and the next one is tried.
            panel.registerDevice(deviceId, deviceType(), "${Build.MANUFACTURER} ${Build.MODEL}", Build.VERSION.RELEASE ?: "", appVersion, username)
            return@withContext LoginResult.Success(account.copy(dnsId = dns.id))
        } catch (e: Exception) {
            lastError = e
            val reason = Net.classify(e)
            Log.w(TAG, "DNS ${dns.url} a esuat ($reason): ${e.message}")
            panel.reportDnsFailure(dns.id, reason, deviceId, appVersion)
        }
    }
    LoginResult.NoServer(lastError?.let(Net::humanMessage) ?: "Niciun server nu a răspuns.")
}
