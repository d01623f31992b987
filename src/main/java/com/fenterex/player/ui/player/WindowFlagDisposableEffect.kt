/*
 * Compose effect cleanup that lets the screen turn off again once disposed.
 */
package com.fenterex.player.ui.player

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

class WindowFlagDisposableEffect(
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        // With a null window, there is nothing to clear.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
