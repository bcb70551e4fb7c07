/*
 * Keeps a subtitle queue across recompositions and draws the lines it currently shows as a centred
 * column. While the queue is not idle, an effect registers the queue's clock with the local clocks
 * and, after each frame, passes the whole milliseconds elapsed to the queue's advance method. Any
 * leftover fraction of a millisecond carries over to the next frame. Each shown line becomes an
 * entry with an optional speaker name above its text. A custom layout sets the wrapping width to a
 * fraction of the available width and centres the result.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.layout.Arrangement
import dev.ixrotix.composegl.ui.layout.Column
import dev.ixrotix.composegl.ui.layout.HorizontalAlignment
import dev.ixrotix.composegl.ui.layout.Layout
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.styled
import dev.ixrotix.composegl.ui.skin.LocalSkin
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.widget.DisableSelection
import dev.ixrotix.composegl.ui.widget.LocalTextScale
import dev.ixrotix.composegl.ui.widget.Text

/**
 * Queue to play through subtitles
 *
 * @param capacity maximum concurrent showing lines
 * @param backlog queued lines held waiting their turn.
 * @param clock clock charged with reading time
 * @param charactersPerSecond reading speed
 * @param minimumMillis shortest time
 */
@Composable
public fun rememberSubtitleQueue(
    capacity: Int = 2,
    backlog: Int = 32,
    clock: Clock? = Clock.ui,
    charactersPerSecond: Float = 14f,
    minimumMillis: Int = 1_000,
): SubtitleQueue = remember(capacity, backlog, clock, charactersPerSecond, minimumMillis) {
    SubtitleQueue(capacity, backlog, clock, charactersPerSecond, minimumMillis)
}

/**
 * Renders a [SubtitleQueue] as a stack of centred lines.
 * Reading time is charged by the queue
 *
 * @param queue the queue feeding this view.
 * @param settings the subtitle options:
 * @param speakerColours speaker-to-colour map
 * @param style skin style for the lines.
 */
@Composable
public fun Subtitles(
    queue: SubtitleQueue,
    modifier: Modifier = Modifier,
    settings: SubtitleSettings = SubtitleSettings(),
    speakerColours: Map<String, Colour> = emptyMap(),
    style: String = "subtitle",
) {
    val clocks = LocalClocks.current
    // A null clock while idle changes the effect key, so the frame loop stops when the queue goes
    // idle and restarts when it gets work.
    val ticking = if (queue.isIdle) null else queue.clock

    LaunchedEffect(queue, clocks, ticking) {
        val clock = ticking ?: return@LaunchedEffect
        clocks.register(clock)
        var counted = clocks.time(clock)
        while (true) {
            withFrameNanos { }
            // Clock time is read in nanoseconds. For example, with counted at 0 and time at
            // 2_700_000, millis is 2. After the advance, counted becomes 2_000_000, and the
            // remaining 0.7 ms is kept for the next frame.
            val millis = (clocks.time(clock) - counted) / 1_000_000
            if (millis > 0) {
                // The clamp stops a very long gap from overflowing the conversion to Int.
                queue.advance(millis.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                counted += millis * 1_000_000
            }
        }
    }

    // The effect is declared before this return, so time is still charged to the queue even when
    // no line is shown.
    if (queue.shown.isEmpty()) return
    val band = rememberStyle(style).let { panel ->
        remember(panel, settings.backgroundOpacity) {
            // Only the band's tint alpha is scaled by backgroundOpacity. The copy is rebuilt only
            // when the style or the opacity changes.
            panel.copy(tint = panel.tint.scaleAlpha(settings.backgroundOpacity))
        }
    }
    CompositionLocalProvider(LocalTextScale provides settings.size.scale) {
        WrappingAt(settings.widthFraction, modifier) {
            Column(
                Modifier.styled(band),
                Arrangement.spacedBy(LineGap),
                HorizontalAlignment.Centre,
            ) {
                // Keying by line keeps each entry's composition state tied to its own line as
                // lines are added or removed.
                for (line in queue.shown) key(line) { SubtitleEntry(line, settings, speakerColours, style) }
            }
        }
    }
}

@Composable
private fun SubtitleEntry(
    line: SubtitleLine,
    settings: SubtitleSettings,
    speakerColours: Map<String, Colour>,
    style: String,
) {
    // The speaker name is shown only when speakerNames is enabled and the line is not a caption.
    val speaker = line.speaker?.takeIf { settings.speakerNames && !line.caption }
    val skin = LocalSkin.current
    // For a line styled "narrator", this uses "narrator.speaker" if the skin has it. Otherwise it
    // falls back to the base style plus ".speaker", such as "subtitle.speaker".
    val speakerStyle = (line.style?.plus(".speaker")?.takeIf(skin::has)) ?: "$style.speaker"
    Column(horizontalAlignment = HorizontalAlignment.Centre) {
        DisableSelection {
            if (speaker != null) Text(
                speaker, style = speakerStyle,
                colour = line.speakerColour ?: speakerColours[speaker],
                horizontalAlignment = HorizontalAlignment.Centre,
                spans = emptyList(),
            )
            // The line's own style wins. If it has none, a caption uses the base style plus
            // ".caption", and any other line uses the base style.
            Text(
                line.text, style = line.style ?: if (line.caption) "$style.caption" else style,
                horizontalAlignment = HorizontalAlignment.Centre,
                maxLines = settings.maxLines,
                spans = emptyList(),
            )
        }
    }
}

@Composable
private fun WrappingAt(
    fraction: Float, modifier: Modifier,
    content: @Composable () -> Unit,
) {
    val policy = remember(fraction) {
        MeasurePolicy { children, constraints ->
            val cap = if (constraints.hasBoundedWidth) constraints.maxWidth * fraction
            else constraints.maxWidth
            // Only the first child is measured, so the content is expected to emit a single root,
            // here the Column.
            val child = children.first().measure(constraints.copy(0f, cap))
            val width = if (constraints.hasBoundedWidth) constraints.maxWidth else child.width
            val height = constraints.constrainHeight(child.height)
            // A bounded layout takes the full width and centres the child. A child 600 wide in a
            // 1000-wide layout is placed at x = 200.
            layout(width, height) { at(child, (width - child.width) / 2f, 0f) }
        }
    }
    Layout(modifier, role = "subtitles", content = content, measure = policy)
}

/** Vertical space between two subtitle lines. */
private const val LineGap = 4f
