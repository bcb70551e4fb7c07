package dev.ixrotix.composegl.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import dev.ixrotix.composegl.ui.animation.Clock

/**
 * Aiming state a game writes and the reticle reads.
 */
class ReticleState(
    val clock: Clock = Clock.world,
) {
    /** How far the weapon may land from the aim: 0 on target, 1 at the far edge. */
    var spread by mutableStateOf(0f)

    /** Something in the aim is hostile. */
    var hostile by mutableStateOf(false)

    /** Bumped by [hit], so every hit is a change. */
    var hits by mutableStateOf(0)
        /**
         * Only hit changes it, and each call moves it by exactly one.
         */
        private set

    /** Whether the last confirmed hit dropped its target. */
    var killed by mutableStateOf(false)
        private set

    /** Records a hit and whether it killed. */
    fun hit(kill: Boolean = false) {
        // Set before hits changes, so anything keyed on hits reads this hit's kill flag.
        killed = kill
        hits++
    }
}
