package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.localClocks
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.fillMaxSize
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.widget.localTextOutline
import dev.ixrotix.composegl.ui.widget.rememberFonts
import dev.ixrotix.composegl.ui.widget.rememberScaled

/** Create and remember a pool of floating combat numbers on [clock]. */
@Composable
fun rememberDamageNumbers(capacity: Int = 256, clock: Clock = Clock.world): DamageNumbers =
    remember(capacity, clock) { DamageNumbers(capacity, clock = clock) }

/**
 * Draw an active [numbers] pool through [projection]. `style` names the ordinary
 * popup and `${style}.critical` a critical hit. It registers the pool's clock itself.
 */
@Composable
fun DamageNumberLayer(
    numbers: DamageNumbers,
    modifier: Modifier = Modifier,
    projection: WorldProjection = WorldProjection.screen,
    style: String = "damage",
) {
    val scene = localClocks.current
    val fonts = rememberFonts()
    val ordinary = rememberStyle(style)
    val critical = rememberStyle("$style.critical")
    val clock = numbers.clock
    // Remembered so the clock is registered once per scene and clock, not on each recomposition.
    remember(scene, clock) { scene.register(clock) }
    val painter = remember(numbers, projection, fonts, ordinary, critical, scene, style) {
        NumberPainter(numbers, projection, fonts, scene)
    }
    // Pushed on every recomposition, so new styles reach the kept painter.
    painter.ordinary(rememberScaled(ordinary.textStyle), ordinary.textColour)
    painter.critical(rememberScaled(critical.textStyle), critical.textColour)
    painter.outline(localTextOutline.current)
    // Keying on whether any popup is live restarts the loop when an emptied pool refills; the loop
    // ends once it drains, so an idle pool waits on no frames.
    val active = numbers.active > 0
    LaunchedEffect(numbers, active) {
        while (numbers.active > 0) {
            // Suspend until the next frame, so expiry runs at most once per frame.
            withFrameNanos {}
            numbers.expire(scene.time(numbers.clock))
        }
    }
    LeafLayout(modifier.fillMaxSize(), name = "damage", draw = painter.draw)
}

// Where in a popup's life the fade begins.
private const val FadeFrom = 0.65f
