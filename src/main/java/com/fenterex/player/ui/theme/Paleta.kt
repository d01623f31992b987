package com.fenterex.player.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * O paletă a aplicației: accentul și familia de suprafețe folosită în tema de noapte.
 */
data class Paleta(
    val id: String,
    val nume: String,
    val accent: Color,
    /** accentul când e apăsat */
    val accentApasat: Color,
    // Suprafețele și textul de mai jos sunt folosite doar de tema de noapte;
    // tema de zi are culori fixe.
    val bg: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val line: Color,
    val text: Color,
    val muted: Color,
)
