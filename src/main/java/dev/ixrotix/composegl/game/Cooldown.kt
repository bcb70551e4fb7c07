/*
 * Tracks a slot's wait as an end time in nanoseconds on one clock. start records that end time,
 * while isRunning and left compare it with the clock's current time. Until the first start no
 * clocks are held, so the wait reads as not running with nothing left.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.Clocks

/** A slot's wait of [millis] on [clock] after each use. */
class Cooldown(val millis: Int, val clock: Clock = Clock.world) {
    /**
     * Stays null until the first start.
     */
    private var clocks: Clocks? = null
    private var until = 0L

    /** Starts the wait now on [clocks], registering its clock so that it runs. */
    internal fun start(clocks: Clocks) {
        clocks.register(clock)
        this.clocks = clocks
        // The millis are converted to nanoseconds in Long arithmetic: 1000 ms adds 1_000_000_000.
        until = clocks.time(clock) + millis * 1_000_000L
    }

    /** Whether the wait since the last use is still running. */
    fun isRunning(): Boolean = clocks?.let { it.time(clock) < until } ?: false

    // The part of the wait left: 1 as it starts, 0.25 with 250 of 1000 millis to go, 0 when done.
    internal fun left(): Float = if (isRunning()) (until - clocks!!.time(clock)) / (millis * 1e6f) else 0f
}

// The number keys in slot order: "1" fires slot 0 and "0" slot 9.
internal val Digits = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
