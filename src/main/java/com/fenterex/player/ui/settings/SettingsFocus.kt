/*
 * Routes settings focus requests through the shared initial-focus helper.
 */
package com.fenterex.player.ui.settings

import androidx.compose.ui.focus.FocusRequester
import com.fenterex.player.ui.tv.requestInitialFocus

internal fun requestSettingsFocus(campul: FocusRequester) = requestInitialFocus(campul)
