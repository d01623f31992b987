/*
 * Draws a full-screen animated backdrop of three soft, fading coloured circles whose centres
 * slowly circle fixed anchor points. A single infinite transition drives one shared angle from 0
 * to 2π over 45 seconds, restarting each loop, and each circle adds its own phase so they drift
 * out of step.
 */
package com.fenterex.player.ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

// fundal cu trei pete in albastru/galben/rosu care plutesc lent;
// intensitatea depinde de nivel ('off' = nimic, 'vizibil' = mai puternic, altfel estompat)
@Composable
fun TricolorBackground(level: String, modifier: Modifier = Modifier) {
    if (level == "off") return
    // Any level other than "vizibil" gets the faint value; the first circle's colour alpha is then
    // 0.16 × 0.28 ≈ 0.045 instead of 0.16 × 0.7 = 0.112.
    val alpha = if (level == "vizibil") 0.7f else 0.28f
    val transition = rememberInfiniteTransition(label = "tricolor")
    val angle = transition.animateFloat(
        initialValue = 0f,
        targetValue = 2 * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(animation = tween(45_000, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "plimbare",
    )
    Canvas(modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        val dx = w * 0.10f
        val dy = h * 0.10f
        // Each centre traces an ellipse reaching 10% of the width and 10% of the height from
        // (w·bx, h·by), and the gradient fades to transparent at the radius.
        fun petal(colorHex: Long, bx: Float, by: Float, radius: Float, a: Float, phase: Float) {
            val cx = w * bx + cos(angle.value + phase) * dx
            val cy = h * by + sin(angle.value + phase) * dy
            val center = Offset(cx, cy)
            drawCircle(
                brush = Brush.radialGradient(listOf(Color(colorHex).copy(alpha = a * alpha), Color.Transparent), center = center, radius = radius),
                radius = radius,
                center = center,
            )
        }
        // Phases 0, 2.1 and 4.2 keep the circles about a third of a turn apart.
        petal(0xFF1B4DD8, 0.10f, 0.06f, max(w, h) * 0.52f, 0.16f, 0f)
        petal(0xFFE8B21E, 0.55f, 0.52f, max(w, h) * 0.42f, 0.09f, 2.1f)
        petal(0xFFE31E24, 0.94f, 0.97f, max(w, h) * 0.56f, 0.15f, 4.2f)
    }
}
