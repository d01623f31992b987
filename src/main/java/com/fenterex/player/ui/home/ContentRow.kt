/*
 * Provides the pieces the home page is built from: a titled horizontal row, the section navigation
 * bar, and two card kinds, one for posters and one for channels. Every clickable piece is wrapped
 * in TvFocusable, which receives the click handler, the shape and, where given, a container color
 * or focus requester. ContentRow hands its LazyListScope content straight to a LazyRow, so callers
 * fill it with PosterCard or ChannelCard items. NavBar reports section keys through onSelect and
 * lets the caller place initial focus on the active section through a FocusRequester.
 */
package com.fenterex.player.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope
import com.fenterex.player.R
import com.fenterex.player.ui.tv.TvFocusable

/**
 * Content of the settings TvFocusable in NavBar. It ignores its Boolean argument, so the icon's
 * size, padding and tint never depend on it. As a top-level value, it is one lambda instance
 * shared by every NavBar.
 */
private val settingsIcon: @Composable BoxScope.(Boolean) -> Unit = { _ ->
    // Iconița de setări.
    Icon(
        painter = painterResource(R.drawable.ic_setari),
        contentDescription = "Setări",
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .size(22.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Loading slot for PosterCard images. It draws nothing, so while the request runs the
 * surfaceVariant background of the poster box shows through.
 */
private val imageLoadingIndicator: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    { _ -> /* intenționat gol — fără indicator de încărcare */
    }

/**
 * Empty loading slot for ChannelCard logos. During loading, the 70dp logo box stays blank over the
 * card's surface color, just as imageLoadingIndicator leaves posters blank.
 */
private val imageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    { _ -> }

/**
 * Un rând orizontal de carduri sub un titlu. Cu [onSeeAll], în dreapta titlului apare „Vezi tot”.
 */
@Composable
fun ContentRow(title: String, onSeeAll: (() -> Unit)? = null, content: LazyListScope.() -> Unit) {
    // The 18dp bottom padding is the only gap between stacked rows, since HomeScreen places them
    // directly one after another.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title all the width the optional link leaves over, which pushes
            // the link to the right edge. The title has no line limit, so a long one wraps instead
            // of overlapping the link.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
            )
            // Without onSeeAll, no focusable target is added and the header holds only the title.
            if (onSeeAll != null) {
                TvFocusable(onClick = onSeeAll, shape = RoundedCornerShape(10.dp)) {
                    Text(
                        "Vezi tot",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
        // The vertical padding leaves room for a focused card, which grows slightly.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * Bara de navigare: secțiunile, cu [active] evidențiată, și iconița de setări în dreapta.
 * [initialFocus] se pune pe secțiunea activă. Cheile trimise la [onSelect]: acasa, live, filme,
 * seriale, radio.
 */
@Composable
fun NavBar(active: String, onSelect: (String) -> Unit, onSettings: () -> Unit, initialFocus: FocusRequester) {
    // Pairs of key and label in display order. The key is what onSelect receives and what is
    // compared with active.
    val sectiuni = listOf("acasa" to "Acasă", "live" to "Live TV", "filme" to "Filme", "seriale" to "Seriale", "radio" to "Radio")
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Scrolls sideways on narrow phones, where the sections don't fit beside the icon.
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()).padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            sectiuni.forEach { (key, label) ->
                val selected = key == active
                // Only the section whose key equals active gets the primary fill, white text and
                // initialFocus. If active matches no key, nothing is highlighted and initialFocus
                // is attached to no section.
                TvFocusable(
                    onClick = { onSelect(key) },
                    containerColor = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
                    shape = RoundedCornerShape(20.dp),
                    focusRequester = if (selected) initialFocus else null,
                ) {
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                    )
                }
            }
        }
        // Placed outside the scrolling inner row, so the settings icon stays in view however far
        // the sections scroll.
        TvFocusable(onClick = onSettings, content = settingsIcon)
    }
}

/**
 * Afiș 2:3 cu titlul dedesubt. Un [progress] peste 0 (0..1) desenează bara de vizionare pe afiș.
 */
@Composable
fun PosterCard(title: String, posterUrl: String, progress: Float = 0f, onClick: () -> Unit) {
    // The card is 130dp wide, and the 2:3 ratio below makes the poster area 130 × 3/2 = 195dp
    // tall. The whole card, title included, is the click target.
    TvFocusable(onClick = onClick, modifier = Modifier.width(130.dp), shape = RoundedCornerShape(10.dp)) {
        Column {
            // BottomStart alignment puts the progress bar, drawn after the image, on top of the
            // poster's bottom edge. The clip rounds the image and the bar alike.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.BottomStart,
            ) {
                // A blank URL starts no image request; the plain background stays.
                if (posterUrl.isNotBlank()) {
                    SubcomposeAsyncImage(
                        model = posterUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        loading = imageLoadingIndicator,
                        contentScale = ContentScale.Crop,
                    )
                }
                // Zero or negative progress hides the bar. For example, progress 0.25 fills a
                // quarter of the 4dp strip across the poster's width.
                if (progress > 0f) {
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = Color(0x66000000),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Up to two lines, then an ellipsis, so long titles grow the card downward at most by
            // two lines and never widen it.
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Card de canal: sigla (sau numărul, fără siglă), numele și numărul.
 */
@Composable
fun ChannelCard(name: String, number: Int, onClick: () -> Unit, logoUrl: String) {
    // Unlike PosterCard, this card gets a surface fill from TvFocusable and is 150dp wide. The
    // logo area inside is a fixed 70dp tall.
    TvFocusable(
        onClick = onClick,
        modifier = Modifier.width(150.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(Modifier.padding(10.dp)) {
            Box(Modifier.fillMaxWidth().height(70.dp), contentAlignment = Alignment.Center) {
                // A blank logoUrl shows the number in large type instead. Channel 7 without a logo
                // reads 7 in the box and Nr. 7 below.
                if (logoUrl.isBlank()) {
                    Text(
                        number.toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                } else {
                    // Fit keeps the whole logo visible inside the 70dp box, unlike the Crop used
                    // for posters.
                    SubcomposeAsyncImage(
                        model = logoUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        loading = imageLoading,
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // Held to one line with an ellipsis, so a long name does not change the card's height.
            Text(
                name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "Nr. $number",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
