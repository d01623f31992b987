/*
 * Login outcomes: success carries the account, and the others describe why no account was
 * obtained.
 */
package com.fenterex.player.data

sealed interface LoginResult {
    data class Success(val account: XtreamAccount) : LoginResult

    data class NoServer(val detail: String) : LoginResult

    data object BadCredentials : LoginResult

    data class Failed(val detail: String) : LoginResult
}
