package com.fenterex.player.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.fenterex.player.data.Announcement
import com.fenterex.player.data.XtreamAccount
import kotlin.collections.listOf

private val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Închide")
}

/**
 * The primary colour sets this label apart from the close label.
 */
private val markSeenLabel: @Composable RowScope.() -> Unit = {
    Text("Uită anunțurile văzute", color = MaterialTheme.colorScheme.primary)
}

private val diagnosticLabel: @Composable () -> Unit = {
    Text("Diagnostic")
}

// Previzualizare cu date demo.
@Preview(showBackground = true, backgroundColor = 0xFF0A0A0A)
@Composable
fun homeScreenPreview() {
    // The third argument is epoch seconds five days ahead: milliseconds / 1000 plus 5 * 86400 =
    // 432000 s, so it stays relative to render time. Each empty lambda makes its callback do
    // nothing.
    HomeScreen(
        XtreamAccount(
            "demo123",
            "Active",
            System.currentTimeMillis() / 1000 + 5 * 86400,
            false,
            1,
            2,
            "http://api.example",
            1
        ),
        listOf(
            Announcement(
                1,
                "Mentenanță",
                "Marți între 02:00 și 04:00.",
                "warning",
                "banner"
            )
        ),
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    )
}
