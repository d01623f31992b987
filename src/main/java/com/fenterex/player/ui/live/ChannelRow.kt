/*
 * Draws one row of a live TV channel list: a logo or letter tile, the channel name and number, and
 * a favorite star. The Densitate passed in sets the row height, the logo size and whether the
 * number sits under the name or to its right. ChannelAvatar tries to load the logo URL with Coil
 * and falls back to LetterTile when the URL is blank, still loading or fails. LetterTile picks its
 * background from avatarColor, so a given name always gets the same color.
 */
package com.fenterex.player.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.fenterex.player.data.LiveChannel
import com.fenterex.player.ui.tv.Densitate
import com.fenterex.player.ui.tv.TvFocusable

/**
 * Un rând de canal: logo (cu monogramă ca rezervă) + nume + număr + stea.
 * Densitatea modifică înălțimea și cât conținut apare.
 */
@Composable
fun ChannelRow(
    channel: LiveChannel,
    isFavorite: Boolean,
    densitate: Densitate,
    onToggleFavorite: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) {
    // The whole row is one focusable target that calls onPlay; the optional focusRequester is
    // handed through so a caller can move focus onto this row.
    TvFocusable(
        onClick = onPlay,
        modifier = modifier
            .fillMaxWidth()
            .height(densitate.rand),
        containerColor = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(10.dp),
        focusRequester = focusRequester,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo side length comes from densitate.sigla, so the logo scales with the chosen
            // density.
            ChannelAvatar(name = channel.name, logoUrl = channel.logoUrl, latura = densitate.sigla)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the name column take all leftover width, pushing the number and the
            // star to the row's right end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = channel.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = if (densitate.cuSubtitlu) MaterialTheme.typography.bodyLarge
                    else MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With cuSubtitlu the number shows under the name as "Nr. 12"; otherwise the block
                // further down shows it to the right of the column, so the number appears exactly
                // once.
                if (densitate.cuSubtitlu) {
                    Text(
                        text = "Nr. ${channel.number}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // Compact layout: the bare number, then a 10dp gap before the star.
            if (!densitate.cuSubtitlu) {
                Text(
                    text = channel.number.toString(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.width(10.dp))
            }
            // Favorite (stea)
            TvFocusable(onClick = onToggleFavorite, shape = RoundedCornerShape(8.dp)) {
                // The star has its own TvFocusable calling onToggleFavorite: filled and
                // primary-colored when isFavorite is true, hollow and muted otherwise.
                Text(
                    text = if (isFavorite) "★" else "☆",
                    style = MaterialTheme.typography.titleLarge,
                    color = if (isFavorite) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
        }
    }
}

@Composable
private fun ChannelAvatar(name: String, logoUrl: String, latura: Dp) {
    val shape = RoundedCornerShape(8.dp)
    // A blank URL skips the image request and shows the letter tile directly.
    if (logoUrl.isBlank()) {
        LetterTile(name, latura)
        return
    }
    // The loading and error slots both show the same letter tile, so a slow or broken logo looks
    // the same as having none.
    SubcomposeAsyncImage(
        model = logoUrl,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        loading = { LetterTile(name, latura) },
        error = { LetterTile(name, latura) },
        modifier = Modifier
            .size(latura)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant, shape)
            .padding(3.dp),
    )
}

@Composable
private fun LetterTile(name: String, latura: Dp) {
    // Takes the first letter or digit after trimming and uppercases it, so "  tvr 1" gives "T"; a
    // name with no letter or digit, or an empty one, gives "?".
    val monogram = name.trim().firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
    Box(
        modifier = Modifier
            .size(latura)
            .background(avatarColor(name), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = monogram,
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/** Culoare deterministă pornind de la nume. */
private fun avatarColor(name: String): Color {
    val palette = listOf(
        Color(0xFF3B6CA8), Color(0xFF4A8C6F), Color(0xFF8A6DAE),
        Color(0xFFB2733C), Color(0xFF5C7A8C), Color(0xFF9B5A63),
    )
    // Polynomial hash over the characters; "B" gives 66 and 66 % 6 = 0, the first color. Int
    // overflow on long names can make h negative.
    val h = name.fold(0) { acc, c -> acc * 31 + c.code }
    // Adding the palette size and taking the remainder again keeps the index in 0..5 even for
    // negative h: -7 % 6 = -1, then -1 + 6 = 5.
    return palette[((h % palette.size) + palette.size) % palette.size]
}
