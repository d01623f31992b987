package com.fenterex.player

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.intro.IntroOverlay
import com.fenterex.player.ui.intro.IntroState
import com.fenterex.player.ui.intro.introDisponibil
import com.fenterex.player.ui.theme.TVROTheme

class MainActivity : ComponentActivity() {

    // Dacă overlay-ul de intro e afișat; se activează în onStart.
    private val animatie = mutableStateOf(false)

    override fun onStop() {
        super.onStop()
        // Ieșirea din aplicație blochează din nou conținutul 18+
        TvroRepository.lockAdult()
        IntroState.amPlecat()
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, not only on creation, so the intro can show again after onStop.
        if (introDisponibil(this) && IntroState.trebuieRulat() &&
            TvroRepository.introEnabled()
        ) {
            animatie.value = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because composition reads themeMode and palette from the
        // repository.
        TvroRepository.init(this)
        enableEdgeToEdge()
        setContent {
            // rememberSaveable keeps the choice across recreation; the repository is read only on
            // first composition.
            var theme by rememberSaveable { mutableStateOf(TvroRepository.themeMode()) }
            // Any value other than "light" or "dark" follows the system setting.
            val dark = when (theme) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            var palette by rememberSaveable { mutableStateOf(TvroRepository.palette()) }
            TVROTheme(darkTheme = dark, palette = palette) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    TvroApp(
                        theme = theme,
                        onThemeChange = { theme = it; TvroRepository.setThemeMode(it) },
                        palette = palette,
                        onPaletteChange = { palette = it; TvroRepository.setPalette(it) },
                        onExit = { finish() }
                    )
                    // Declared after TvroApp inside the Box, so the overlay draws on top.
                    if (animatie.value) {
                        IntroOverlay {
                            IntroState.marcheazaRulat()
                            animatie.value = false
                        }
                    }
                }
            }
        }
    }
}
