/*
 * Builds the settings page as a scrolling column of titled sections made of chips and buttons.
 * Theme and palette only report the user's choice through callbacks and display the current values
 * they receive. Density, background, intro and autoplay are read from the repository once, kept in
 * local state and written back on every tap, so the chips redraw at once. The parental control
 * section keeps the typed PIN and a message locally and asks the repository to unlock, lock or
 * store the PIN, while the speed test runs in a coroutine tied to this screen and reports through
 * three state holders.
 */
package com.fenterex.player.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fenterex.player.data.SpeedTest
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.ui.home.DiagnosticsDialog
import com.fenterex.player.ui.theme.PALETE
import com.fenterex.player.ui.theme.Paleta
import com.fenterex.player.ui.tv.TvDialogButton
import com.fenterex.player.ui.tv.TvFocusable
import kotlinx.coroutines.launch

/**
 * Ecranul de setări: tema, paleta, densitatea listelor, fundalul, intro-ul, Play Next,
 * controlul parental, testul de viteză, diagnosticul și ieșirea din cont.
 * Tema și paleta trec prin MainActivity, restul se scriu direct în repository.
 */
@Composable
fun SettingsScreen(
    server: String,
    currentTheme: String,
    onThemeSelect: (String) -> Unit,
    currentPalette: String,
    onPaletteSelect: (String) -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // Attached to the dark theme chip, the first control, which receives focus on television when
    // the screen opens.
    val firstFocus = remember { FocusRequester() }
    // Runs once each time the screen enters composition; on non-television devices no initial
    // focus is requested.
    LaunchedEffect(Unit) {
        if (TvroRepository.isTelevision) requestSettingsFocus(firstFocus)
    }

    // These four preferences are read once when the screen enters composition; afterwards only the
    // chips below change them, updating both the local copy and the stored value.
    var density by remember { mutableStateOf(TvroRepository.listDensity()) }
    var background by remember { mutableStateOf(TvroRepository.backgroundLevel()) }
    var intro by remember { mutableStateOf(TvroRepository.introEnabled()) }
    var autoplay by remember { mutableStateOf(TvroRepository.autoplayNext()) }

    // hasPin is a local copy refreshed after each PIN change; pin holds the typed digits and
    // pinMsg holds the feedback line.
    var hasPin by remember { mutableStateOf(TvroRepository.hasAdultPin()) }
    var pin by remember { mutableStateOf("") }
    var pinMsg by remember { mutableStateOf<String?>(null) }
    // Read from the repository on every recomposition rather than held in state; the unlock button
    // also changes pinMsg and pin, which triggers a recomposition that picks up the new value.
    val unlocked = TvroRepository.adultUnlocked

    // These are plain holders rather than delegated vars because runSpeedTest receives them and
    // updates them from its coroutine.
    val speedRunning = remember { mutableStateOf(false) }
    val speedResult = remember { mutableStateOf<SpeedTest.Result?>(null) }
    val speedError = remember { mutableStateOf<String?>(null) }

    var showDiagnostics by remember { mutableStateOf(false) }
    // The dialog is composed only while the flag is set, and its dismiss callback clears the flag.
    if (showDiagnostics) {
        DiagnosticsDialog(serverUrl = server, onDismiss = { showDiagnostics = false })
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack, content = SettingsScreenSingletons.backLabel)
                Text(
                    "Setări", modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center,
                )
                // A fixed 96 dp gap on the right sits opposite the back button, so the weighted,
                // centred title stays near the middle of the bar.
                Spacer(Modifier.width(96.dp))
            }

            // Only this inner column scrolls; the header row above stays in place.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                Sectiune("Temă") {
                    ChipRow {
                        // Carries firstFocus, the target of the television focus request above.
                        OptionChip("Întunecată", currentTheme == "dark", { onThemeSelect("dark") }, firstFocus)
                        OptionChip("Luminoasă", currentTheme == "light", { onThemeSelect("light") })
                        // Orice altă valoare decât "dark"/"light" urmează sistemul.
                        OptionChip("Ca sistemul", currentTheme != "dark" && currentTheme != "light", { onThemeSelect("system") })
                    }
                }

                Sectiune("Paletă") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The key lambda casts each entry to Paleta and uses its id, so focus
                        // stays with a palette rather than with a position in the row.
                        items(
                            PALETE.size,
                            key = ItemKeyAt({ (it as Paleta).id }, PALETE),
                            contentType = ItemTypeAt(NoContentType, PALETE),
                        ) { i -> PaletteItemContent(PALETE, currentPalette, onPaletteSelect)(this, i) }
                    }
                }

                Sectiune("Densitatea listelor") {
                    ChipRow {
                        // The first string of each pair, for example "mediu", is what is compared
                        // and saved; the second is only the label shown.
                        listOf("compact" to "Compactă", "mediu" to "Medie", "aerisit" to "Aerisită").forEach { (v, label) ->
                            OptionChip(label, density == v, { density = v; TvroRepository.setListDensity(v) })
                        }
                    }
                }

                Sectiune("Fundal") {
                    ChipRow {
                        // Same pattern as density: local state drives the chip highlight, and the
                        // repository call stores the choice.
                        listOf("off" to "Fără", "discret" to "Discret", "vizibil" to "Vizibil").forEach { (v, label) ->
                            OptionChip(label, background == v, { background = v; TvroRepository.setBackgroundLevel(v) })
                        }
                    }
                }

                Sectiune("Intro la pornire") {
                    ChipRow {
                        // The two chips read the same flag in opposite ways, so exactly one of
                        // them is highlighted.
                        OptionChip("Pornit", intro, { intro = true; TvroRepository.setIntroEnabled(true) })
                        OptionChip("Oprit", !intro, { intro = false; TvroRepository.setIntroEnabled(false) })
                    }
                }

                Sectiune("Play Next (episodul următor pornește singur)") {
                    ChipRow {
                        // Same on/off pair as the intro section, stored through setAutoplayNext.
                        OptionChip("Pornit", autoplay, { autoplay = true; TvroRepository.setAutoplayNext(true) })
                        OptionChip("Oprit", !autoplay, { autoplay = false; TvroRepository.setAutoplayNext(false) })
                    }
                }

                Sectiune("Control parental") {
                    Text(
                        when {
                            !hasPin -> "Fără PIN: conținutul pentru adulți e vizibil."
                            unlocked -> "Conținutul pentru adulți e deblocat."
                            else -> "Conținutul pentru adulți e blocat."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Typing clears the previous message, so old feedback does not stay under the
                    // new input.
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = it; pinMsg = null },
                        label = { Text(if (hasPin && !unlocked) "PIN" else "PIN nou") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                    ChipRow {
                        // Unlock is offered only while a PIN exists and the content is locked; in
                        // every other case the PIN can be set, changed, cleared or locked again.
                        if (hasPin && !unlocked) {
                            TvDialogButton("Deblochează", {
                                // The result of unlockAdult picks the message, and the field is
                                // emptied whether or not the unlock succeeded.
                                pinMsg = if (TvroRepository.unlockAdult(pin)) "Deblocat." else "PIN greșit."
                                pin = ""
                            }, primary = true)
                        } else {
                            // Un PIN gol șterge protecția.
                            TvDialogButton(if (hasPin) "Schimbă PIN-ul" else "Setează PIN-ul", {
                                TvroRepository.setAdultPin(pin)
                                // hasPin is read back from the repository instead of being set to
                                // true, so the message reflects what the repository actually kept.
                                hasPin = TvroRepository.hasAdultPin()
                                pinMsg = if (hasPin) "PIN salvat." else "PIN șters."
                                pin = ""
                            }, primary = true)
                            // Clear and lock appear only once a PIN exists.
                            if (hasPin) {
                                TvDialogButton("Șterge PIN-ul", {
                                    // Clears the PIN by storing an empty value, then sets hasPin
                                    // directly instead of asking the repository.
                                    TvroRepository.setAdultPin("")
                                    hasPin = false
                                    pinMsg = "PIN șters."
                                    pin = ""
                                })
                                // Locking also clears any message.
                                TvDialogButton("Blochează", { TvroRepository.lockAdult(); pinMsg = null })
                            }
                        }
                    }
                    pinMsg?.let {
                        Text(
                            it,
                            color = if (it == "PIN greșit.") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                Sectiune("Test de viteză") {
                    ChipRow {
                        TvDialogButton("Pornește testul", {
                            // Ignores taps while a test is running; the flag is set before the
                            // launch, so a second tap that arrives at once also finds it true.
                            if (!speedRunning.value) {
                                speedRunning.value = true
                                // The old result and error are cleared so that only the outcome of
                                // the new run is shown.
                                speedResult.value = null
                                speedError.value = null
                                // The scope comes from rememberCoroutineScope, so leaving the
                                // screen cancels a running test.
                                scope.launch { runSpeedTest(speedRunning, speedResult, speedError) }
                            }
                        })
                        if (speedRunning.value) {
                            CircularProgressIndicator(Modifier.size(24.dp), color = MaterialTheme.colorScheme.primary)
                        }
                    }
                    speedResult.value?.let { r ->
                        Text(
                            "%.1f Mbps · latență %d ms".format(r.mbps, r.latencyMs),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // verdict is given only the speed, so latency does not affect the sentence
                        // shown.
                        Text(SpeedTest.verdict(r.mbps), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    speedError.value?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }

                Sectiune("Despre") {
                    Text("Server: $server", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Text("Versiune: ${TvroRepository.diagnosticsAppVersion()}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    // Only the first 12 characters of the device id are shown; a shorter id is
                    // shown in full.
                    Text("Dispozitiv: ${TvroRepository.diagnosticsDeviceId().take(12)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    ChipRow {
                        // Diagnostics opens the dialog composed near the top of this screen;
                        // logout is passed straight to the caller.
                        TvFocusable(onClick = { showDiagnostics = true }, content = SettingsScreenSingletons.diagnosticLabel)
                        TvFocusable(onClick = onLogout, content = SettingsScreenSingletons.logoutLabel)
                    }
                }
            }
        }
    }
}

/**
 * A section is a title above its content, 8 dp apart, with the content running in ColumnScope.
 */
@Composable
private fun Sectiune(titlu: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(titlu, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

/**
 * Lays out chips or buttons side by side, 8 dp apart and centred vertically.
 */
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        content()
    }
}

/**
 * A selected chip gets the primary container and white text; the optional focusRequester is passed
 * on to TvFocusable.
 */
@Composable
private fun OptionChip(label: String, selected: Boolean, onClick: () -> Unit, focusRequester: FocusRequester? = null) {
    TvFocusable(
        onClick = onClick,
        shape = RoundedCornerShape(18.dp),
        containerColor = if (selected) MaterialTheme.colorScheme.primary
                         else MaterialTheme.colorScheme.surfaceVariant,
        focusRequester = focusRequester,
    ) { _ ->
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Un cip de paletă: bulina accentului și numele; cel ales e plin. */
@Composable
internal fun PaletteChip(paleta: Paleta, selected: Boolean, onClick: () -> Unit) {
    TvFocusable(
        onClick = onClick,
        shape = RoundedCornerShape(18.dp),
        containerColor = if (selected) MaterialTheme.colorScheme.primary
                         else MaterialTheme.colorScheme.surfaceVariant,
    ) { _ ->
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 14 dp dot filled with the palette accent and ringed by a 1 dp white border,
            // followed by an 8 dp gap before the name.
            Box(Modifier.size(14.dp).background(paleta.accent, CircleShape).border(1.dp, Color.White, CircleShape))
            Spacer(Modifier.width(8.dp))
            Text(
                paleta.nume,
                color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
            )
        }
    }
}
