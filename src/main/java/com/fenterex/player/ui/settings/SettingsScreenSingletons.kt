/*
 * Holds the fixed label content for the settings screen's back, diagnostic and logout controls as
 * composable lambdas. Because they live in one object, every use gets the same lambda instances.
 */
package com.fenterex.player.ui.settings

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object SettingsScreenSingletons {
    @JvmField val backLabel: @Composable RowScope.() -> Unit = {
        Text("‹  Înapoi")
    }
    /**
     * The Boolean argument is not read, so the label looks the same in both states.
     */
    @JvmField val diagnosticLabel: @Composable BoxScope.(Boolean) -> Unit = {
        Text("Diagnostic", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelLarge)
    }
    /**
     * Matches the diagnostic label's padding and style but uses the theme's error color.
     */
    @JvmField val logoutLabel: @Composable BoxScope.(Boolean) -> Unit = {
        Text("Ieși din cont", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelLarge)
    }
}
