package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reîncărcarea configurației de pe panou. Eșecul e tăcut: dacă panoul nu
 * răspunde, întoarcem null și ultima configurație cunoscută rămâne.
 */
suspend fun TvroRepository.refreshConfig(): PanelConfig? = withContext(Dispatchers.IO) {
    try {
        // Success also replaces lastConfig; a failure leaves it unchanged.
        panel.config(prefs.deviceId).also { lastConfig = it }
    } catch (e: Exception) {
        Log.w(TAG, "Reincarcarea configuratiei a esuat: ${e.message}")
        null
    }
}
