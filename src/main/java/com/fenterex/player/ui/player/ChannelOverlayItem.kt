/*
 * Draws one row of the channel list overlay as a focusable TV item that shows the channel number
 * and name. The row whose index equals currentIndex gets the primary colour, white number text and
 * the shared FocusRequester, so a focus request on that requester lands on the current channel.
 * Every other row gets a faint white tint and no requester. A click calls onPick with this row's
 * index.
 */
package com.fenterex.player.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fenterex.player.data.LiveChannel
import com.fenterex.player.ui.tv.TvFocusable

@Composable
internal fun ChannelOverlayItem(
    items: List<LiveChannel>,
    index: Int,
    currentIndex: Int,
    onPick: (Int) -> Unit,
    currentFocus: FocusRequester,
) {
    // The index must lie within items, or this lookup throws.
    val channel = items[index]
    val isCurrent = index == currentIndex
    // Keyed on onPick and index, so recompositions hand TvFocusable the same click lambda until
    // either key changes.
    val onClick = remember(onPick, index) { { onPick(index) } }
    // FocusRequester-ul se pune doar pe canalul curent.
    TvFocusable(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        selectedColor = if (isCurrent) MaterialTheme.colorScheme.primary else Color(0x26FFFFFF),
        shape = RoundedCornerShape(8.dp),
        focusRequester = if (isCurrent) currentFocus else null,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 38dp width makes every name start at the same offset, whether the number
            // is 7 or 123.
            Text(
                text = channel.number.toString(),
                modifier = Modifier.width(38.dp),
                color = if (isCurrent) Color.White else Color(0xFF9AA7B6),
                style = MaterialTheme.typography.labelMedium,
            )
            // Long names are cut to one line that ends in an ellipsis.
            Text(
                text = channel.name,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
