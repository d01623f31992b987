/*
 * Shows a modal update prompt whose visible stage ("propunere", "permisiune", "descarcare" or
 * "eroare") is derived from four pieces of remembered state. The dialog's buttons and its
 * permission poll both go through startUpdate, which checks the install permission, downloads the
 * file while reporting progress, and starts the install, writing every outcome back through setter
 * lambdas. UpdateGate decides whether the dialog appears at all from the repository's config, the
 * update kind, whether the player is open and any stored per-version dismissal. In required mode,
 * back press, outside taps and the "Mai târziu" buttons are all disabled or hidden.
 */
package com.fenterex.player.ui.update

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.Updater
import com.fenterex.player.ui.tv.TvDialogButton
import com.fenterex.player.ui.tv.requestInitialFocus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Update dialog. Two paths:
 *  - Optional → "Later" available; dismissing marks this version as seen
 *    (won't reappear for it).
 *  - Forced ([required]) → no escape except actually updating.
 *
 * Update flow stays inside the dialog so forced mode remains truly modal:
 * download progress, permission recovery, and retry never expose the app.
 */
@Composable
fun UpdateDialog(
    versionName: String,
    notes: String,
    url: String,
    required: Boolean,
    onDismiss: () -> Unit,
) {
    // Captured once here because the permission poll and startUpdate both need a Context outside
    // composable scope.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These four flags are the only inputs to stage below, and startUpdate changes them only
    // through the setter lambdas passed to it.
    var downloading by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var needsPermission by remember { mutableStateOf(false) }
    // Set when the install-permission settings screen could not be opened.
    var showManualSteps by remember { mutableStateOf(false) }

    // Poll while the install permission is pending — the user comes back
    // from Settings and we continue automatically, no extra tap needed.
    LaunchedEffect(needsPermission) {
        // The effect is keyed on needsPermission, so it restarts each time the flag flips; when
        // the flag is false, the loop body never runs.
        while (needsPermission) {
            delay(700)
            // Checked every 700 ms; once the user grants permission in Settings, the download
            // starts with no extra tap.
            if (Updater.canInstall(context)) {
                // Cleared before startUpdate, which clears it again, so the loop condition is
                // false on the next check and polling stops.
                needsPermission = false
                startUpdate(
                    context, scope, { errorMessage = it }, { needsPermission = it },
                    { downloading = it }, { progress = it }, url,
                )
            }
        }
    }

    // Order sets precedence: an error wins over a pending permission, which wins over an active
    // download. For example, after a failed download, downloading is false and errorMessage is
    // set, so the stage is "eroare" until startUpdate clears the error.
    val stage = when {
        errorMessage != null -> "eroare"
        needsPermission -> "permisiune"
        downloading -> "descarcare"
        else -> "propunere"
    }
    // One requester serves every stage; whichever button receives it becomes the initial focus
    // target on a TV remote.
    val mainAction = remember { FocusRequester() }
    // Keyed on stage so focus is re-requested each time the content swaps. The download stage has
    // no button that holds mainAction, so it is skipped.
    LaunchedEffect(stage) {
        if (stage != "descarcare") mainAction.requestInitialFocus()
    }

    // The dismiss callback is guarded as well, so no dialog-level dismissal reaches onDismiss in
    // required mode.
    Dialog(
        onDismissRequest = { if (!required) onDismiss() },
        // A forced version must not be escapable with the system back
        // gesture any more than with tapping outside.
        properties = DialogProperties(
            dismissOnBackPress = !required,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xCC000000)),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order matters: the outer padding leaves a margin outside the rounded
            // surface, and the inner padding insets the content within it.
            Column(
                Modifier
                    .widthIn(max = 420.dp)
                    .padding(24.dp)
                    .background(
                        MaterialTheme.colorScheme.surface,
                        RoundedCornerShape(16.dp),
                    )
                    .padding(20.dp),
            ) {
                val title = if (required) "Actualizare necesară" else "Versiune nouă disponibilă"
                Text(
                    title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // A blank version name omits this line and its spacer entirely.
                if (versionName.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "Versiunea $versionName",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Spacer(Modifier.height(12.dp))

                when (stage) {
                    "permisiune" -> {
                        // Two wordings: the default asks the user to tap and flip the toggle; the
                        // manual variant appears after the settings screen failed to open.
                        Text(
                            if (showManualSteps) {
                                "Dispozitivul nu ne lasă să instalăm actualizări.\n\n" +
                                    "Mergi în Setări → Aplicații → TVRO și pornește „Instalare aplicații " +
                                    "necunoscute”, apoi revino aici."
                            } else {
                                "Mai e un pas, o singură dată: dispozitivul trebuie să îi dea voie aplicației " +
                                    "TVRO să instaleze actualizări.\n\nApasă mai jos, pornește comutatorul " +
                                    "care apare, și revino — continuăm singuri."
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(16.dp))
                        Butoane {
                            // Once the manual steps are shown, the primary button is gone, so
                            // focus moves to "Mai târziu".
                            if (!required) {
                                TvDialogButton(
                                    "Mai târziu", onDismiss,
                                    focusRequester = if (showManualSteps) mainAction else null,
                                )
                            }
                            if (!showManualSteps) {
                                // requestInstallPermission returning false switches to the manual
                                // text; needsPermission stays true, so the poll keeps running
                                // either way.
                                TvDialogButton("Dă voie", {
                                    // Fall back to the manual steps when the settings screen can't be opened.
                                    if (!Updater.requestInstallPermission(context)) showManualSteps = true
                                }, primary = true, focusRequester = mainAction)
                            }
                        }
                    }
                    "descarcare" -> {
                        Text(
                            "Se descarcă…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(10.dp))
                        // The lambda form reads progress at draw time, so frequent progress
                        // updates only redraw the indicator.
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.height(8.dp))
                        // toInt truncates, so a fraction of 0.379 shows as 37%.
                        Text(
                            "${(progress * 100).toInt()}%",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    "eroare" -> {
                        // The stage is "eroare" only when errorMessage is non-null, so orEmpty
                        // never actually substitutes here.
                        Text(
                            errorMessage.orEmpty(),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(16.dp))
                        Butoane {
                            if (!required) TvDialogButton("Mai târziu", onDismiss)
                            // Retrying goes through the same path as the first attempt, including
                            // the permission check, so a permission revoked since then leads back
                            // to "permisiune".
                            TvDialogButton("Încearcă din nou", {
                                startUpdate(
                                    context, scope, { errorMessage = it }, { needsPermission = it },
                                    { downloading = it }, { progress = it }, url,
                                )
                            }, primary = true, focusRequester = mainAction)
                        }
                    }
                    else -> {
                        // Blank notes skip both the text and its spacer, so the buttons sit
                        // directly under the header.
                        if (notes.isNotBlank()) {
                            Text(
                                notes,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(16.dp))
                        }
                        if (required) {
                            Text(
                                "Versiunea instalată nu mai poate fi folosită.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Spacer(Modifier.height(12.dp))
                        }

                        Butoane {
                            if (!required) TvDialogButton("Mai târziu", onDismiss)
                            TvDialogButton("Actualizează", {
                                startUpdate(
                                    context, scope, { errorMessage = it }, { needsPermission = it },
                                    { downloading = it }, { progress = it }, url,
                                )
                            }, primary = true, focusRequester = mainAction)
                        }
                    }
                }
            }
        }
    }
}

/** Right-aligned button row shared by the dialog stages. */
@Composable
private fun Butoane(content: @Composable () -> Unit) {
    // Buttons are packed to the end with 8 dp between them, so a lone primary button still sits on
    // the right.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

/**
 * Full-screen gate helper: checks `TvroRepository.updateKind()` and renders
 * [UpdateDialog] when needed. "Optional" updates honor a "later" dismissal
 * per version.
 */
@Composable
fun UpdateGate(playerOpen: Boolean) {
    // Without a loaded config there is nothing to show, and the gate renders nothing.
    val config = TvroRepository.lastConfig ?: return
    val kind = TvroRepository.updateKind()
    if (kind == TvroRepository.UpdateKind.NONE) return
    val required = kind == TvroRepository.UpdateKind.REQUIRED
    // A required update shows even over an open player; an optional one waits until playerOpen
    // becomes false.
    if (playerOpen && !required) return // Optional updates wait until the player is closed.
    // Keyed on latestVersion, so a newer version resets the flag and reads its own stored
    // dismissal. For required updates the initial value is always false, so a stored dismissal
    // never hides them.
    var dismissed by remember(config.latestVersion) {
        mutableStateOf(!required && TvroRepository.updateDismissed(config.latestVersion))
    }
    if (dismissed) return
    // onDismiss both persists the dismissal for this version and hides the dialog in the current
    // composition.
    UpdateDialog(
        versionName = config.latestVersionName,
        notes = config.updateNotes,
        url = config.updateUrl,
        required = required,
        onDismiss = {
            TvroRepository.dismissUpdate(config.latestVersion)
            dismissed = true
        },
    )
}

/**
 * Each call restarts the flow from scratch. It clears the error, stops at the permission stage if
 * installs are not allowed, and otherwise downloads and installs in scope.
 */
private fun startUpdate(
    context: Context,
    scope: CoroutineScope,
    setError: (String?) -> Unit,
    setNeedsPermission: (Boolean) -> Unit,
    setDownloading: (Boolean) -> Unit,
    setProgress: (Float) -> Unit,
    url: String,
) {
    // Cleared first so the stage leaves "eroare" even when the call ends at the permission check.
    setError(null)
    // Setting needsPermission restarts the dialog's poll effect, which calls back in here once
    // permission is granted.
    if (!Updater.canInstall(context)) {
        setNeedsPermission(true)
        return
    }
    setNeedsPermission(false)
    setDownloading(true)
    // Reset so a retry does not start from the previous attempt's fraction.
    setProgress(0f)
    // Runs in the dialog's composition scope, so the download is cancelled if the dialog leaves
    // composition.
    scope.launch {
        // Negative fractions are skipped, leaving the bar at its last value.
        val apk = Updater.download(context, url) { fraction ->
            if (fraction >= 0f) setProgress(fraction)
        }
        // Cleared before the result is handled, so a successful start returns the stage to
        // "propunere", while either failure lands in "eroare".
        setDownloading(false)
        // A download can succeed while starting the install fails; that case gets its own message,
        // separate from download failures.
        apk.onSuccess { file ->
            if (!Updater.startInstall(context, file)) {
                setError("Nu am putut porni instalarea. Încearcă din nou sau instalează manual.")
            }
        }.onFailure {
            // Every download failure maps to one generic message; the exception itself is not
            // shown.
            setError("Descărcarea a eșuat. Verifică internetul și încearcă din nou.")
        }
    }
}
