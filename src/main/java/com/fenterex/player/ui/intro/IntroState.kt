package com.fenterex.player.ui.intro

import android.os.SystemClock

/**
 * Starea intro-ului, pastrata la nivel de proces, nu doar de compunere.
 *
 * Reguli:
 *  - Cat timp player-ul e deschis → fara intro.
 *  - Prima rulare in proces → intro.
 *  - Dupa o plecare mai lunga de [PRAG_MS] → intro din nou.
 *  - Fara plecare inregistrata sau dupa o plecare scurta → fara intro.
 */
object IntroState {
    // Cat trebuie sa lipseasca utilizatorul inainte ca intro-ul sa ruleze din nou (20 min).
    private const val PRAG_MS = 20L * 60L * 1000L

    // True dupa ce intro-ul a rulat o data in acest proces.
    @Volatile private var aRulat = false

    // True cat timp player-ul e deschis.
    @Volatile var playerDeschis = false

    // Momentul plecarii (elapsedRealtime); 0 inseamna nicio plecare inregistrata.
    @Volatile private var plecatLa = 0L

    /**
     * Stores the departure time so a later trebuieRulat can measure how long the user was away.
     */
    fun amPlecat() {
        plecatLa = SystemClock.elapsedRealtime()
    }

    fun trebuieRulat(): Boolean {
        if (playerDeschis) return false
        if (!aRulat) return true
        // Read once, so a concurrent reset cannot zero it between the check and the subtraction.
        val t = plecatLa
        if (t == 0L) return false // nicio plecare inregistrata
        // elapsedRealtime ignores wall-clock changes; the absence must exceed 1,200,000 ms, not
        // merely equal it.
        return SystemClock.elapsedRealtime() - t > PRAG_MS
    }

    fun marcheazaRulat() {
        aRulat = true
        // trebuieRulat then returns false until amPlecat records a new departure.
        plecatLa = 0L
    }
}
