/*
 * Clears the keep-screen-on window flag when its effect is disposed, letting the screen sleep
 * again; with no window it does nothing.
 */
package com.fenterex.player.ui.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class WindowFlagDisposeEffect(
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
}
