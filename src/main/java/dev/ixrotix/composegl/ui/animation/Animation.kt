/*
 * Time for animation: Clocks holds a nanosecond count per registered Clock, and advance adds each
 * frame's elapsed time to all of them. Animatable and wait poll that count once per frame through
 * withFrameNanos, so time only moves as far as the scene advances its clocks.
 */
package dev.ixrotix.composegl.ui.animation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlin.coroutines.coroutineContext

/** A named timeline; the scene's [Clocks] keep its time. */
class Clock(val name: String) {
    companion object {
        /** Interface time: menus and toasts. */
        val ui = Clock("ui")

        /** Game time: what happens in the world. */
        val world = Clock("world")
    }
}

/** A scene's clocks, each advanced by every frame's time from when it was registered. */
class Clocks {
    private val times = HashMap<Clock, Long>()

    /** Starts [clock] at 0 unless it runs already. */
    fun register(clock: Clock) {
        // putIfAbsent keeps a clock's running time when it is registered again. Clock keeps
        // identity equality, so two clocks with one name are separate keys.
        times.putIfAbsent(clock, 0L)
    }

    /** Nanoseconds [clock] has run; 0 for one never registered. */
    fun time(clock: Clock): Long = times[clock] ?: 0L

    internal fun advance(nanos: Long) {
        for (e in times.entries) e.setValue(e.value + nanos)
    }
}

/** The clocks of the scene composing. */
val LocalClocks = staticCompositionLocalOf { Clocks() }

/** Blends two values of a type. */
fun interface Vectoriser<T> {
    fun lerp(from: T, to: T, fraction: Float): T
}

val FloatVectoriser = Vectoriser<Float> { a, b, t -> a + (b - a) * t }

/** Maps linear progress 0..1 to eased progress. */
object Easings {
    val easeIn: (Float) -> Float = { it * it }
    val easeOut: (Float) -> Float = { 1f - (1f - it) * (1f - it) }
}

/** [millis] long, shaped by [easing]. */
class Tween(val millis: Int, val easing: (Float) -> Float = { it })

/**
 * A value animated on [clock] in [clocks]. With a null clock no time passes, so [animateTo]
 * lands on its target at once.
 */
class Animatable<T>(initial: T, private val vectoriser: Vectoriser<T>, private val clock: Clock?, private val clocks: Clocks) {
    var value: T by mutableStateOf(initial)
        private set
    private var runner: Job? = null

    /** Animates to [target]; a later call cancels the coroutine of an earlier one still running. */
    suspend fun animateTo(target: T, spec: Tween) {
        val job = coroutineContext[Job]
        // Successive calls in one coroutine share a job and run in turn, as a jump followed by a
        // fade.
        if (runner !== job) runner?.cancel()
        runner = job
        // Starting from the current value lets an interrupted animation go on from wherever it
        // stopped.
        val from = value
        val start = clock?.let(clocks::time)
        while (true) {
            // 100 ms into a 200 ms tween gives 0.5 before easing; progress is capped at 1.
            val done = if (clock == null || spec.millis <= 0) 1f
            else ((clocks.time(clock) - start!!) / 1e6f / spec.millis).coerceAtMost(1f)
            value = vectoriser.lerp(from, target, spec.easing(done))
            if (done >= 1f) return
            withFrameNanos {}
        }
    }
}

/** Suspends until [millis] have passed on [clock]; with a null clock, until cancelled. */
suspend fun wait(clocks: Clocks, clock: Clock?, millis: Int) {
    // awaitCancellation never returns, so clock is non-null below.
    if (clock == null) awaitCancellation()
    // At 2 000 000 000 ns with 400 ms, the wait ends at 2 400 000 000 ns.
    val end = clocks.time(clock) + millis * 1_000_000L
    while (clocks.time(clock) < end) withFrameNanos {}
}
