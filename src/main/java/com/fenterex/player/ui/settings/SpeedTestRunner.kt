/*
 * Runs a speed test against the last loaded config's URL and writes the outcome into the three
 * given states.
 */
package com.fenterex.player.ui.settings

import androidx.compose.runtime.MutableState
import com.fenterex.player.data.SpeedTest
import com.fenterex.player.data.TvroRepository

internal suspend fun runSpeedTest(
    speedRunning: MutableState<Boolean>,
    speedResult: MutableState<SpeedTest.Result?>,
    speedError: MutableState<String?>,
) {
    // A missing config or missing URL both become an empty string.
    val url = TvroRepository.lastConfig?.speedtestUrl.orEmpty()
    val outcome = SpeedTest.run(url)
    // Cleared before the outcome is handled, whether the run succeeded or failed.
    speedRunning.value = false
    outcome.onSuccess { speedResult.value = it }
    outcome.onFailure {
        // A blank URL gives the not-configured message, and any other failure gives the network
        // message.
        speedError.value = if (url.isBlank()) "Testul nu e configurat încă." else "Măsurătoarea n-a reușit. Verifică internetul."
    }
}
