/*
 * Draws a crosshair through a ReticlePainter rebuilt from the current state and style colours. A
 * hit marker's opacity is a fading Animatable on the state's clock.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import dev.ixrotix.composegl.ui.animation.Animatable
import dev.ixrotix.composegl.ui.animation.FloatVectoriser
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.animation.Tween
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.skin.rememberStyle

/**
 * The crosshair of [state], centred in a 64 square: arms in the text colour of [style], or of
 * `"$style.hostile"` while [ReticleState.hostile], their gap widened by [ReticleState.spread].
 * Each hit shows a marker that fades out on [ReticleState.clock], in `"$style.kill"`'s colour
 * when it killed.
 */
@Composable
fun Reticle(state: ReticleState, modifier: Modifier = Modifier, style: String = "reticle") {
    val clocks = LocalClocks.current
    val look = rememberStyle(style)
    val hostile = rememberStyle("$style.hostile")
    val kill = rememberStyle("$style.kill")
    // Registering makes the clocks advance state.clock; a new clocks or clock gives a new
    // animation that starts at 0.
    val fade = remember(clocks, state.clock) {
        clocks.register(state.clock)
        Animatable(0f, FloatVectoriser, state.clock, clocks)
    }
    // Hits before the reticle was composed show no marker.
    val seen = remember(state) { state.hits }
    LaunchedEffect(state.hits) {
        // The effect also runs once on first composition, when hits still equals seen.
        if (state.hits == seen) return@LaunchedEffect
        // A zero-length tween jumps to full opacity; a new hit restarts the effect, which cancels
        // the fade in progress.
        fade.animateTo(1f, Tween(0))
        fade.animateTo(0f, Tween(MarkerMillis))
    }
    // Rebuilt on each change, and each frame while the marker fades: the painter reads no state.
    val arms = if (state.hostile) hostile else look
    val marker = if (state.killed) kill else look
    val painter = remember(arms, marker, state.spread, fade.value) {
        // Spread 0 leaves a gap of 4, and 1 widens it to 20.
        ReticlePainter(arms.textColour, marker.textColour, 4f + state.spread * 16f, 8f, 2f, 2f, fade.value)
    }
    // painter.draw is the leaf's whole drawing; the 64 square size is added on top of modifier.
    LeafLayout(modifier.width(64f).height(64f), "reticle", painter.draw)
}

private const val MarkerMillis = 400
