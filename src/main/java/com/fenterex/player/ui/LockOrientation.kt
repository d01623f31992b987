package com.fenterex.player.ui

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/** Fixează orientarea activității cât timp e în compunere; la ieșire o pune pe cea dinainte. */
@Composable
fun LockOrientation(orientation: Int) {
    val context = LocalContext.current
    DisposableEffect(orientation) {
        var c = context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        val activity = c as? Activity ?: return@DisposableEffect onDispose {}
        val inainte = activity.requestedOrientation
        activity.requestedOrientation = orientation
        onDispose { activity.requestedOrientation = inainte }
    }
}
