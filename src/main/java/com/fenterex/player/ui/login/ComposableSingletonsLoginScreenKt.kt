package com.fenterex.player.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is stored once in this object and reused, rather than being created at every call
 * site.
 */
internal object ComposableSingletonsLoginScreenKt {
    internal val usernameLabel: @Composable () -> Unit = { Text("Utilizator") }
    internal val passwordLabel: @Composable () -> Unit = { Text("Parol\u0103") }

    // Login screen with default first argument and a no-op login callback
    internal val noOpLoginScreen: @Composable () -> Unit = { LoginScreen(onLoginSuccess = {}) }
    /**
     * Another no-op login callback screen, held as its own separate lambda.
     */
    internal val anotherNoOpLoginScreen: @Composable () -> Unit = { LoginScreen(onLoginSuccess = {}) }
}
