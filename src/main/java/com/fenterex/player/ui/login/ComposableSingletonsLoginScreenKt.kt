package com.fenterex.player.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is stored once in this object and reused, rather than being created at every call
 * site.
 */
internal object `ComposableSingletons$LoginScreenKt` {
    internal val `lambda$1240466587`: @Composable () -> Unit = { Text("Utilizator") }
    internal val `lambda$_1236934702`: @Composable () -> Unit = { Text("Parol\u0103") }

    // Login screen with default first argument and a no-op login callback
    internal val `lambda$_868395167`: @Composable () -> Unit = { LoginScreen(onLoginSuccess = {}) }
    /**
     * Another no-op login callback screen, held as its own separate lambda.
     */
    internal val `lambda$1070110557`: @Composable () -> Unit = { LoginScreen(onLoginSuccess = {}) }
}
