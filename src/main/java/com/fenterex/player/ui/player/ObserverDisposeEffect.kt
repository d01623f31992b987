/*
 * Detaches the lifecycle observer when its DisposableEffect leaves composition. With a null owner,
 * nothing is removed.
 */
package com.fenterex.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

class ObserverDisposeEffect(
    private val owner: LifecycleOwner?,
    private val observator: MoviePlayerLifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() { owner?.lifecycle?.removeObserver(observator) }
}
