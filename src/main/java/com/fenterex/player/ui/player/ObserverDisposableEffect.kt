/*
 * Detaches a lifecycle observer from its owner when the Compose effect using this object is
 * disposed.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposableEffect(
    private val owner: LifecycleOwner?,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        // With a null owner, disposal does nothing.
        owner?.lifecycle?.removeObserver(observer)
    }
}
