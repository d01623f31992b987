/*
 * Holds ready-made composable lambdas that the radio screen passes as button content and as the
 * image loading slot. Each value is built once with composableLambdaInstance and cast to the
 * FunctionN type that the receiving parameter expects, so callers share one instance per label
 * instead of creating a lambda on each recomposition. The labels read MaterialTheme inside the
 * lambda, so their colours follow whichever theme is active where they are composed.
 */
package com.fenterex.player.ui.radio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * Casts are unchecked; each FunctionN arity is the lambda's own parameters plus Composer and Int.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsRadioScreenKt {
    /**
     * Kept as one val in this object, so the same lambda instance is reused on every composition.
     */
    internal val retryLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1369292477,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "Încearcă din nou",
                color = MaterialTheme.colorScheme.primary
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * A single reload arrow drawn as text in the primary colour; like retryLabel, it fits any
     * RowScope content slot, such as a TextButton's.
     */
    internal val reloadLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1052958213,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "↻",
                color = MaterialTheme.colorScheme.primary
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * onSurfaceVariant keeps the back label less prominent than the primary-coloured labels.
     */
    internal val backLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1864860636,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "‹  Înapoi",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Draws nothing while loading, so the slot stays empty until a result arrives.
     */
    internal val logoLoading: Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Int, Unit> = composableLambdaInstance(
        1057525729,
        false,
        @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Loading ->
            /* no-op */
        }
    ) as Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Int, Unit>
}
