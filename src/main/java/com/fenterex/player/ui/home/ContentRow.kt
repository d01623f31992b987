package com.fenterex.player.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.fenterex.player.R

/**
 * The Boolean argument is ignored, so the icon is the same for either value; its tint comes from
 * the theme's onSurfaceVariant.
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

private val imageLoadingIndicator: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    { _ -> /* intenționat gol — fără indicator de încărcare */
    }

/**
 * Draws nothing while the image loads, the same as imageLoadingIndicator.
 */
private val imageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    { _ -> }
