package com.fenterex.player.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.fenterex.player.data.LoginResult
import com.fenterex.player.data.TvroRepository
import com.fenterex.player.data.XtreamAccount
import com.fenterex.player.ui.tv.TvDialogButton
import com.fenterex.player.ui.tv.requestInitialFocus
import kotlinx.coroutines.launch

/**
 * Ecranul de autentificare. [initialServer] poartă utilizatorul salvat (gol la prima pornire);
 * un login reușit predă contul prin [onLoginSuccess], orice alt rezultat rămâne pe ecran cu mesajul lui.
 */
@Composable
fun LoginScreen(initialServer: String = "", onLoginSuccess: (XtreamAccount) -> Unit) {
    val scope = rememberCoroutineScope()
    var username by rememberSaveable { mutableStateOf(initialServer) }
    var password by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val firstField = remember { FocusRequester() }
    LaunchedEffect(Unit) { firstField.requestInitialFocus() }

    val conectare: () -> Unit = {
        if (!busy) {
            busy = true; error = null
            scope.launch {
                when (val r = TvroRepository.login(username.trim(), password, remember = true)) {
                    is LoginResult.Success -> onLoginSuccess(r.account)
                    LoginResult.BadCredentials -> error = "Utilizator sau parolă greșită."
                    is LoginResult.NoServer -> error = r.detail
                    is LoginResult.Failed -> error = r.detail
                }
                busy = false
            }
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(contentAlignment = Alignment.Center) {
            Column(
                Modifier.widthIn(max = 420.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Autentificare", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
                OutlinedTextField(
                    value = username, onValueChange = { username = it },
                    label = ComposableSingletonsLoginScreenKt.usernameLabel,
                    singleLine = true, enabled = !busy,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    modifier = Modifier.fillMaxWidth().focusRequester(firstField),
                )
                OutlinedTextField(
                    value = password, onValueChange = { password = it },
                    label = ComposableSingletonsLoginScreenKt.passwordLabel,
                    singleLine = true, enabled = !busy,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { conectare() }),
                    modifier = Modifier.fillMaxWidth(),
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
                TvDialogButton(if (busy) "Se conectează…" else "Conectare", conectare, primary = true)
            }
        }
    }
}
