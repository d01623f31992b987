package com.fenterex.player.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Anunțurile urgente în așteptare. Niciodată eșec:
 *  dacă rețeaua/panoul cade, întoarcem o listă goală. */
internal suspend fun TvroRepository.checkUrgent(): List<Announcement> = withContext(Dispatchers.IO) {
    try {
        val list = panel.urgent()
        lastUrgentCount = list.size
        lastUrgentError = null
        list
    } catch (e: Exception) {
        Log.w(TAG, "Verificarea anunturilor urgente a esuat: ${e.message}")
        // A failure without a message still records a non-null error through the class name.
        // lastUrgentCount keeps its previous value.
        lastUrgentError = (e.message ?: e.javaClass.simpleName)
        emptyList()
    }
}
