/*
 * Shows a modal confirmation with a title, a message and a right-aligned pair of buttons, cancel
 * then confirm. The buttons and the dismiss request call the caller's lambdas directly. The dialog
 * keeps no open or closed state of its own, so whether it stays on screen is up to the caller
 * composing it.
 */
package com.fenterex.player.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Dialog de confirmare cu titlu, mesaj și două [TvDialogButton]. Focusul pornește pe butonul de
 * confirmare; Back sau atingerea în afara dialogului înseamnă [onCancel].
 */
@Composable
fun TvConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    cancelLabel: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Back and an outside tap go through onDismissRequest to onCancel, the same callback as the
    // cancel button, so the caller handles all three the same way.
    Dialog(onDismissRequest = onCancel) {
        // Remembered inside the dialog content, so each time the dialog is composed anew it gets a
        // fresh requester bound to the confirm button.
        val confirmFocus = remember { FocusRequester() }
        // Inside the dialog, so the request runs after its buttons are composed.
        LaunchedEffect(Unit) { confirmFocus.requestInitialFocus() }
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                .padding(20.dp),
        ) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            // spacedBy with Alignment.End packs both buttons against the right edge with 8dp
            // between them, which leaves cancel to the left of confirm.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TvDialogButton(cancelLabel, onCancel)
                // Only this button carries the requester, so initial focus lands on confirm and
                // pressing OK straight away confirms.
                TvDialogButton(confirmLabel, onConfirm, primary = true, focusRequester = confirmFocus)
            }
        }
    }
}
