package com.fenterex.player.ui.theme

import androidx.compose.ui.graphics.Color

// Roșul TVRO + suprafețe.
val TvroRed = Color(0xFFE31E24)          // accent principal
val TvroRedPressed = Color(0xFFB8171C)   // roșu apăsat
val NightBg = Color(0xFF151A21)          // fundal noapte
val NightSurface = Color(0xFF1D2430)     // suprafață noapte
val NightSurfaceHigh = Color(0xFF273040) // suprafață ridicată noapte
val NightLine = Color(0xFF38424F)        // linie/separator noapte
val NightText = Color(0xFFEEF2F7)        // text principal noapte
val NightMuted = Color(0xFF9AA7B6)       // text secundar noapte

/**
 * Day colors are shared by every palette; in light mode only the accent changes.
 */
val DayBg = Color(0xFFF4F6F9)            // fundal zi
val DaySurface = Color(0xFFFFFFFF)       // suprafață zi
val DaySurfaceHigh = Color(0xFFEDF1F6)   // suprafață ridicată zi
val DayLine = Color(0xFFD9DEE6)          // linie/separator zi
val DayText = Color(0xFF121821)          // text principal zi
val DayMuted = Color(0xFF5D6B7D)         // text secundar zi

// Culori semantice de stare, de la bine la critic.
val stateOk = Color(0xFF2EA043)
val stateGood = Color(0xFF8FB733)
val stateMid = Color(0xFFD2B822)
val stateWarn = Color(0xFFD29922)
val stateHot = Color(0xFFE0722A)
val stateCritical = Color(0xFFE5484D)

// Familiile de suprafețe, în ordinea: bg, surface, surfaceHigh, line, text, muted.
private val GrafitAlbastru = listOf(NightBg, NightSurface, NightSurfaceHigh, NightLine, NightText, NightMuted)

/**
 * Must keep the six-entry order of GrafitAlbastru, since paleta reads it by index.
 */
private val GriNeutru = listOf(
    Color(0xFF16181B),
    Color(0xFF1F2227),
    Color(0xFF292D33),
    Color(0xFF3A3F47),
    Color(0xFFEDEFF2),
    Color(0xFFA0A6AE),
)

private val MiezulNoptii = listOf(
    Color(0xFF07090C),
    Color(0xFF10141A),
    Color(0xFF191F27),
    Color(0xFF2B333E),
    Color(0xFFEEF2F7),
    Color(0xFF8D99A8),
)

/**
 * Maps familie by position: 0 bg, 1 surface, 2 surfaceHigh, 3 line, 4 text, 5 muted. A list
 * shorter than six throws when PALETE is built, and extra entries are ignored.
 */
private fun paleta(
    id: String,
    nume: String,
    accent: Color,
    accentApasat: Color,
    familie: List<Color>,
): Paleta = Paleta(
    id,
    nume,
    accent,
    accentApasat,
    familie[0],
    familie[1],
    familie[2],
    familie[3],
    familie[4],
    familie[5],
)

// Paletele disponibile; prima este cea implicită.
val PALETE: List<Paleta> = listOf(
    paleta("tvro", "TVRO", TvroRed, TvroRedPressed, GrafitAlbastru),
    paleta("grafit", "Grafit", TvroRed, TvroRedPressed, GriNeutru),
    paleta("miez", "Miezul nopții", TvroRed, TvroRedPressed, MiezulNoptii),
    paleta("azur", "Azur", Color(0xFF2D7FF9), Color(0xFF1F62C7), GrafitAlbastru),
    paleta("chihlimbar", "Chihlimbar", Color(0xFFE0A11B), Color(0xFFB37F14), GriNeutru),
    paleta("smarald", "Smarald", Color(0xFF17A673), Color(0xFF11805A), GrafitAlbastru),
)

/**
 * An unknown id returns the first palette instead of failing. If two palettes shared an id, the
 * first one listed would win.
 */
fun paletaDupaId(id: String): Paleta =
    PALETE.firstOrNull { it.id == id } ?: PALETE.first()
