/*
 * Schedules subtitle lines through a showing list of at most capacity and a first-in queue capped
 * at backlog. Each line gets its reading time when it starts showing and holds it in its left
 * field. advance charges elapsed time to all shown lines together, drops those that ran out, and
 * fills the freed places from the queue; the settings and sizes are plain options for the view.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.mutableStateListOf
import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.graphics.Colour

/** A spoken line, or with [caption] a sound described; [style] overrides the view's. */
class SubtitleLine(
    val text: String,
    val speaker: String? = null,
    val speakerColour: Colour? = null,
    val style: String? = null,
    val caption: Boolean = false,
) {
    // Reading time left while shown.
    internal var left = 0
}

/**
 * scale multiplies the base text size: Large draws at 1.25 times Medium.
 */
enum class SubtitleSize(val scale: Float) { Small(0.8f), Medium(1f), Large(1.25f), Huge(1.5f) }

/** The player's subtitle options. */
data class SubtitleSettings(
    val backgroundOpacity: Float = 0.6f,
    val size: SubtitleSize = SubtitleSize.Medium,
    val widthFraction: Float = 0.6f,
    val speakerNames: Boolean = true,
    val maxLines: Int = 3,
)

/**
 * Lines shown [capacity] at a time, each for its reading time: its characters at
 * [charactersPerSecond], at least [minimumMillis]. [backlog] more wait; past it the oldest waiting
 * is dropped. The view charges time on [clock]; with none, the caller calls [advance].
 */
class SubtitleQueue(
    val capacity: Int = 2,
    val backlog: Int = 32,
    val clock: Clock? = Clock.ui,
    val charactersPerSecond: Float = 14f,
    val minimumMillis: Int = 1_000,
) {
    private val showing = mutableStateListOf<SubtitleLine>()
    private val queued = mutableStateListOf<SubtitleLine>()

    /** The lines on screen, oldest first. */
    val shown: List<SubtitleLine> get() = showing

    /** Nothing shown and nothing waiting. */
    val isIdle: Boolean get() = showing.isEmpty() && queued.isEmpty()

    /** Queues [line]; it shows at once when a place is free. */
    fun add(line: SubtitleLine) {
        queued += line
        fill()
        // Only lines still queued after filling count toward backlog.
        while (queued.size > backlog) queued.removeAt(0)
    }

    /** Charges [millis] of reading to every shown line; those read leave and the next show. */
    fun advance(millis: Int) {
        // Lines shown together read down in parallel; time left over past zero is not passed on to
        // the next line.
        for (line in showing) line.left -= millis
        showing.removeAll { it.left <= 0 }
        fill()
    }

    private fun fill() {
        while (showing.size < capacity && queued.isNotEmpty()) {
            // A 5-character line computes 357 ms and is held for the 1000 ms minimum instead.
            val line = queued.removeAt(0)
            // 28 characters at 14 per second read for 2000 ms.
            line.left = maxOf(minimumMillis, (line.text.length * 1000f / charactersPerSecond).toInt())
            showing += line
        }
    }
}
