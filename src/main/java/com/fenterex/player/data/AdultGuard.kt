package com.fenterex.player.data

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale

/**
 * Protectia categoriilor adulte printr-un cod PIN.
 *
 * Stocam doar hash-ul PIN-ului cu sare (nu PIN-ul in clar), in SharedPreferences.
 */
class AdultGuard(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("tvro_adult", Context.MODE_PRIVATE)

    /** Cuvinte de detectie "adult" daca userul n-a configurat niciunul. */
    private val implicite = listOf("xxx", "adult", "adulti", "adulți", "+18", "18+", "erotic", "porn")

    /**
     * O categorie e "adulta" daca numele ei contine oricare din cuvintele de
     * detectie primite (fara diferenta intre litere mari si mici).
     */
    fun isAdultCategory(name: String, cuvinte: List<String>): Boolean {
        if (name.isBlank()) return false
        // Locale.ROOT keeps lowercasing independent of the device language, so matching works the
        // same everywhere.
        val lower = name.lowercase(Locale.ROOT)
        // Lista implicita daca userul n-a configurat nimic: detectie de baza.
        val active = if (cuvinte.isEmpty()) implicite else cuvinte
        // Blank keywords are skipped because contains("") is true for any name, so one blank
        // keyword would mark every category adult.
        return active.any { keyword ->
            if (keyword.isBlank()) false
            else lower.contains(keyword.lowercase(Locale.ROOT))
        }
    }

    /** PIN-ul este setat? */
    fun hasPin(): Boolean =
        !prefs.getString(KEY_HASH, null).isNullOrBlank()

    /** Seteaza PIN-ul nou. Daca e gol (""), sterge protectia. */
    fun setPin(pin: String) {
        if (pin.isBlank()) {
            prefs.edit().remove(KEY_HASH).remove(KEY_SALT).apply()
            return
        }
        // Every call makes a new random salt, so setting the same PIN again stores a different
        // hash.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val saltHex = salt.joinToString("") { "%02x".format(it) }
        prefs.edit()
            .putString(KEY_SALT, saltHex)
            .putString(KEY_HASH, amesteca(pin, saltHex))
            .apply()
    }

    /** Verifica un PIN introdus. Returneaza true daca se potriveste. */
    fun checkPin(pin: String): Boolean {
        // With no salt or hash stored, every PIN is rejected.
        val saltHex = prefs.getString(KEY_SALT, null) ?: return false
        val hashSalvat = prefs.getString(KEY_HASH, null) ?: return false
        return amesteca(pin, saltHex) == hashSalvat
    }

    private fun amesteca(pin: String, saltHex: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val continut = "$saltHex:$pin".toByteArray(Charsets.UTF_8)
        // Each byte becomes two hex digits, so the stored hash is always 64 characters long and
        // the salt 32.
        return md.digest(continut).joinToString("") { "%02x".format(it) }
    }

    private companion object {
        private const val KEY_HASH = "pin_hash"
        private const val KEY_SALT = "pin_salt"
    }
}
