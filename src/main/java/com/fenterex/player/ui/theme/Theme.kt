/*
 * Wraps content in MaterialTheme with a palette looked up by id, where the darkTheme flag picks
 * between two Material 3 color schemes built from it. The night scheme takes every surface and
 * text color from the palette, while the day scheme takes only its accents.
 */
package com.fenterex.player.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Accent goes to primary and the pressed accent to primaryContainer; the six-color family fills
 * the secondary, background, surface and outline roles.
 */
private fun schemaDeNoapte(p: Paleta): ColorScheme = darkColorScheme(
    primary = p.accent,
    onPrimary = Color.White,
    primaryContainer = p.accentApasat,
    onPrimaryContainer = Color.White,
    secondary = p.surfaceHigh,
    onSecondary = p.text,
    background = p.bg,
    onBackground = p.text,
    surface = p.surface,
    onSurface = p.text,
    surfaceVariant = p.surfaceHigh,
    onSurfaceVariant = p.muted,
    error = stateCritical,
    onError = Color.White,
    outline = p.line,
    outlineVariant = p.line,
)

/**
 * Surfaces are the fixed Day colors, so palettes sharing an accent, such as "tvro", "grafit" and
 * "miez", look identical by day.
 */
private fun schemaDeZi(p: Paleta): ColorScheme = lightColorScheme(
    primary = p.accent,
    onPrimary = Color.White,
    primaryContainer = p.accentApasat,
    onPrimaryContainer = Color.White,
    secondary = DaySurfaceHigh,
    onSecondary = DayText,
    background = DayBg,
    onBackground = DayText,
    surface = DaySurface,
    onSurface = DayText,
    surfaceVariant = DaySurfaceHigh,
    onSurfaceVariant = DayMuted,
    error = stateCritical,
    onError = Color.White,
    outline = DayLine,
    outlineVariant = DayLine,
)

/**
 * Tema aplicației. Implicit urmează setarea de sistem; paleta e aleasă după id,
 * iar un id necunoscut duce la prima paletă.
 */
@Composable
fun TVROTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    paletaId: String = PALETE.first().id,
    content: @Composable () -> Unit,
) {
    // An unknown id falls back to PALETE.first().
    val paleta = paletaDupaId(paletaId)
    MaterialTheme(
        colorScheme = if (darkTheme) schemaDeNoapte(paleta) else schemaDeZi(paleta),
        typography = tvroTypography,
        content = content,
    )
}
