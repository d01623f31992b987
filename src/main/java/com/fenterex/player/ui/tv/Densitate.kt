/*
 * Turns the list-density setting into one value holding row height, logo side and whether a
 * subtitle is shown.
 */
package com.fenterex.player.ui.tv

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fenterex.player.data.TvroRepository

/**
 * Densitatea listelor de canale: înălțimea rândului, latura siglei și dacă numărul apare ca
 * subtitlu sub nume.
 */
class Densitate(val rand: Dp, val sigla: Dp, val cuSubtitlu: Boolean) {
    /**
     * The setting is read on every call, so a changed density applies the next time this is
     * called; "compact" gives 48dp rows, 32dp logos and no subtitle.
     */
    companion object {
        /** Din setări („compact”, „mediu”, „aerisit”); o valoare necunoscută contează ca „mediu”. */
        fun dinSetari(): Densitate = when (TvroRepository.listDensity()) {
            "compact" -> Densitate(rand = 48.dp, sigla = 32.dp, cuSubtitlu = false)
            "aerisit" -> Densitate(rand = 84.dp, sigla = 60.dp, cuSubtitlu = true)
            else -> Densitate(rand = 64.dp, sigla = 44.dp, cuSubtitlu = true)
        }
    }
}
