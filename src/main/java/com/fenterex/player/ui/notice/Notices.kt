/*
 * Shows two modal alert dialogs: one presents an operator announcement tinted by its type, and the
 * other warns that the subscription is expiring, with wording and tint chosen from the days left.
 * Neither dialog holds its own visibility state. The caller shows one by composing it and must
 * stop composing it when onDismiss fires. In both dialogs, the confirm button, an outside tap and
 * a back press all go through the same onDismiss callback.
 */
package com.fenterex.player.ui.notice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenterex.player.data.Announcement
import com.fenterex.player.ui.theme.stateCritical
import com.fenterex.player.ui.theme.stateWarn

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dialoguri: anunțuri de la operator și avertisment de expirare.
 */

/** Data calendaristică de azi ca "yyyy-MM-dd". */
fun todayKey(): String = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())

/**
 * Renders an accent bar, the title and the message from the announcement. Any type other than the
 * two named ones, including an unknown string, falls back to the theme's primary color.
 */
@Composable
fun AnnouncementDialog(announcement: Announcement, onDismiss: () -> Unit) {
    // "critical" și "warning" folosesc culorile de stare; restul urmează culoarea primară a temei.
    val tone = when (announcement.type) {
        "critical" -> stateCritical
        "warning" -> stateWarn
        else -> MaterialTheme.colorScheme.primary
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("OK", color = tone, style = MaterialTheme.typography.labelLarge)
            }
        },
        title = {
            Column(verticalArrangement = Arrangement.Top) {
                // A 36 by 3 dp bar in the tone color sits above the title and, with the button
                // text, is the only visual cue of the announcement type.
                Box(Modifier.size(width = 36.dp, height = 3.dp).background(tone, RoundedCornerShape(2.dp)))
                Spacer(Modifier.height(10.dp))
                Text(
                    announcement.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
        },
        text = {
            Text(
                announcement.message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
    )
}

@Composable
fun ExpiryDialog(daysLeft: Int, supportUrl: String, onDismiss: () -> Unit) {
    // One day left or fewer uses the critical tone, so daysLeft 1 gets stateCritical while
    // daysLeft 2 gets stateWarn.
    val tone = if (daysLeft <= 1) stateCritical else stateWarn
    // Zero and negative values both read as expired; for example, daysLeft 5 reaches the last
    // branch and puts 5 into the title.
    val title = when {
        daysLeft <= 0 -> "Abonamentul a expirat"
        daysLeft == 1 -> "Abonamentul expiră mâine"
        else -> "Abonamentul expiră în $daysLeft zile"
    }
    val body = buildString {
        if (daysLeft <= 0) append("Reînnoiește ca să continui să te uiți.")
        else append("Reînnoiește din timp, ca să nu rămâi fără semnal.")
        // A blank support URL is left out entirely; otherwise it follows the message after an
        // empty line as plain, non-clickable text.
        if (supportUrl.isNotBlank()) {
            append("\n\n")
            append(supportUrl)
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Am înțeles", color = tone, style = MaterialTheme.typography.labelLarge)
            }
        },
        title = { Text(title, color = tone, style = MaterialTheme.typography.headlineSmall) },
        text = {
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
    )
}
