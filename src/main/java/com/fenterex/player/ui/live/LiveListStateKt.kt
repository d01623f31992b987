package com.fenterex.player.ui.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.fenterex.player.data.TvroRepository

const val CAT_ALL = "__all__"
const val CAT_FAV = "__fav__"

@Composable
fun rememberLiveListState(): LiveListState {
    val scope = rememberCoroutineScope()
    // The scope is cancelled when the screen leaves the composition, which also stops an
    // unfinished load.
    val state = remember { LiveListState(scope) }

    // Prima intrare: dacă lipsește cache-ul, încarcă acum.
    LaunchedEffect(Unit) { if (state.content == null) state.load(force = false) }
    // Validează categoria la intrare și la schimbarea conținutului sau a deblocării adulte.
    val content = state.content
    // Reading this value here makes a change in the adult unlock re-run the validation.
    val adultUnlocked = TvroRepository.adultUnlocked
    LaunchedEffect(content, adultUnlocked) { state.valideazaCategoria() }
    return state
}
