/*
 * Builds the shared focusable, clickable box. Focus seen through onFocusChanged drives both a
 * scale animation and a border, and the same flag is passed to content so it can restyle itself.
 * An optional FocusRequester lets callers move focus here in code.
 */
package com.fenterex.player.ui.tv

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Cutia focusabilă și apăsabilă folosită de toate ecranele. [containerColor] e fundalul; cu focus
 * (telecomanda), cutia se mărește puțin și primește un chenar de 3dp în [selectedColor]. Se apasă
 * cu OK/Enter de pe telecomandă sau prin atingere. [content] primește dacă cutia are focus.
 */
@Composable
fun TvFocusable(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Transparent,
    selectedColor: Color = MaterialTheme.colorScheme.onSurface,
    shape: Shape = RoundedCornerShape(14.dp),
    focusRequester: FocusRequester? = null,
    content: @Composable BoxScope.(focused: Boolean) -> Unit,
) {
    // Local to this box and set only by onFocusChanged; it starts false, so nothing is highlighted
    // until focus actually arrives.
    var focused by remember { mutableStateOf(false) }
    // Animates between 1f and 1.04f, so the focused box grows by 4 percent; graphicsLayer scales
    // only the drawing, not the layout, so neighbouring items do not move.
    val scale by animateFloatAsState(if (focused) 1.04f else 1f, label = "focus")
    // clip comes before background, so content drawn inside is cut to the same shape; the border
    // modifier is added only while focused, so an unfocused box draws no outline.
    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            // The requester and the focus observer must come before clickable, which holds the
            // focus target.
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clip(shape)
            .background(containerColor, shape)
            .then(if (focused) Modifier.border(3.dp, selectedColor, shape) else Modifier)
            .clickable(onClick = onClick),
    ) {
        content(focused)
    }
}
