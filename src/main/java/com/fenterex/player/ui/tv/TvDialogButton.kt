/*
 * Renders a text label inside TvFocusable, with a rounded fill and text colour and weight that
 * depend on the primary flag.
 */
package com.fenterex.player.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Dialog button built on [TvFocusable]. A [primary] button is drawn with a
 * filled primary-colour background and semi-bold white text; otherwise the
 * background is transparent and the text uses the surface colour.
 */
@Composable
fun TvDialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    focusRequester: FocusRequester? = null,
) {
    // This 10dp corner is for the inner fill, which sits 3dp inside the 14dp shape handed to
    // TvFocusable.
    val shape = RoundedCornerShape(10.dp)
    TvFocusable(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        focusRequester = focusRequester,
    ) {
        // A non-primary button still gets the same padded box with a transparent fill, so both
        // variants lay out at the same size.
        val background = if (primary) MaterialTheme.colorScheme.primary else Color.Transparent
        // Modifier order matters here: the first padding leaves a 3dp gap outside the fill, and
        // the padding after background spaces the label inside it.
        Box(
            Modifier
                .padding(3.dp)
                .background(background, shape)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            Alignment.Center,
        ) {
            Text(
                text, color = if (primary) Color.White else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
