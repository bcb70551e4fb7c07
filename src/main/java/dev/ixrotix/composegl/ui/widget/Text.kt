/*
 * Draws wrapped, multi-coloured text measured with AWT fonts. Text resolves its style, scale,
 * colour and outline into a TextBox, remembered on all of them, which serves as both the node's
 * measure policy and its draw lambda. Measuring wraps the text to the given width and stores the
 * lines; drawing reads those stored lines, so a box draws nothing until it has been measured.
 * Fonts caches one Font per TextStyle, and a single instance is shared by every Text.
 */
package dev.ixrotix.composegl.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.HorizontalAlignment
import dev.ixrotix.composegl.ui.layout.Measurable
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.layout.MeasureResult
import dev.ixrotix.composegl.ui.layout.MeasureScope
import dev.ixrotix.composegl.ui.layout.Node
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.text.TextRun
import dev.ixrotix.composegl.ui.text.TextStyle
import java.awt.Font
import java.awt.font.FontRenderContext

/** Text metrics from the JDK's AWT fonts, which the renderer draws with too. */
class Fonts {
    /**
     * Keyed by the data class, so equal styles share one Font.
     */
    private val fonts = HashMap<TextStyle, Font>()
    /**
     * Identity transform, antialiasing and fractional metrics, so widths come out in fractional
     * pixels.
     */
    private val context = FontRenderContext(null, true, true)

    fun font(style: TextStyle): Font = fonts.getOrPut(style) {
        // Built at size 1, then derived to the float size, so sizes like 14 × 1.5 = 21 work.
        Font(Font.SANS_SERIF, if (style.bold) Font.BOLD else Font.PLAIN, 1).deriveFont(style.size)
    }

    fun width(text: String, style: TextStyle): Float = font(style).getStringBounds(text, context).width.toFloat()

    fun ascent(style: TextStyle): Float = font(style).getLineMetrics("Hg", context).ascent

    /**
     * Ascent plus descent plus leading.
     */
    fun lineHeight(style: TextStyle): Float = font(style).getLineMetrics("Hg", context).height
}

/**
 * One cache for every text, across compositions.
 */
private val shared = Fonts()

/** The fonts text is measured with. */
@Composable
fun rememberFonts(): Fonts = shared

/** The colour ringing drawn text, or null for none. */
val LocalTextOutline = staticCompositionLocalOf<Colour?> { null }

/** How much text below it is scaled. */
val LocalTextScale = staticCompositionLocalOf { 1f }

/** [style] scaled by [LocalTextScale]; the same instance back at scale 1. */
@Composable
fun rememberScaled(style: TextStyle): TextStyle {
    val scale = LocalTextScale.current
    // Size 14 at scale 1.5 gives 21.
    return remember(style, scale) { if (scale == 1f) style else style.copy(size = style.size * scale) }
}

/** Text in this toolkit cannot be selected, so its content is composed as it is. */
@Composable
fun DisableSelection(content: @Composable () -> Unit) = content()

/**
 * Text in the skin's [style], wrapped at spaces to the width it is given and cut to [maxLines].
 * [spans] colour ranges of it; [colour] overrides the style's colour.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    style: String? = null,
    colour: Colour? = null,
    horizontalAlignment: HorizontalAlignment = HorizontalAlignment.Start,
    maxLines: Int = Int.MAX_VALUE,
    spans: List<TextRun> = emptyList(),
) {
    val look = rememberStyle(style)
    val face = rememberScaled(look.textStyle)
    val ink = colour ?: look.textColour
    val outline = LocalTextOutline.current
    // Any changed input builds a new box, whose lines stay empty until its next measure.
    val box = remember(text, face, ink, outline, horizontalAlignment, maxLines, spans) {
        TextBox(text, face, ink, outline, horizontalAlignment, maxLines, spans)
    }
    Node(modifier, "text", box, box.draw)
}

private class TextBox(
    val text: String,
    val face: TextStyle,
    val ink: Colour,
    val outline: Colour?,
    val align: HorizontalAlignment,
    val maxLines: Int,
    val spans: List<TextRun>,
) : MeasurePolicy {
    // Each line with the index of its first character in [text].
    private var lines = emptyList<Pair<Int, String>>()

    /**
     * Measurables are ignored because text has no kids. Width is the widest line and height is the
     * line count times the line height, both clamped. Empty text is one empty line, one line high,
     * while maxLines 0 gives no lines and zero height.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        lines = wrap(constraints.maxWidth)
        val width = lines.maxOfOrNull { shared.width(it.second, face) } ?: 0f
        return layout(constraints.constrainWidth(width), constraints.constrainHeight(lines.size * shared.lineHeight(face))) {}
    }

    // Greedy: a word goes on the line while it fits; a word wider than the line stands alone.
    private fun wrap(maxWidth: Float): List<Pair<Int, String>> {
        val out = ArrayList<Pair<Int, String>>()
        var start = 0
        // A newline always breaks; start is the paragraph's index in text, moved past the newline.
        for (paragraph in text.split('\n')) {
            var line = ""
            var lineStart = start
            var at = start
            // Each word advances at by its length plus the space after it, and repeated spaces
            // give empty words. With "ab cd" and room for "ab" only, "ab" is flushed at 0 and "cd"
            // starts at 3; the space at a break is dropped.
            for (word in paragraph.split(' ')) {
                val longer = if (line.isEmpty()) word else "$line $word"
                // The first word on a line is kept even when it is too wide.
                if (line.isNotEmpty() && shared.width(longer, face) > maxWidth) {
                    out += lineStart to line
                    lineStart = at
                    line = word
                } else line = longer
                at += word.length + 1
            }
            out += lineStart to line
            start += paragraph.length + 1
        }
        // Lines past maxLines are dropped after the whole text is wrapped.
        return out.take(maxLines)
    }

    val draw: UiCanvas.(Rect) -> Unit = { bounds ->
        val height = shared.lineHeight(face)
        lines.forEachIndexed { n, (start, line) ->
            var x = bounds.left
            // Only Centre shifts the line; any other alignment draws from bounds.left.
            if (align == HorizontalAlignment.Centre) x += (bounds.width - shared.width(line, face)) / 2f
            // One call per stretch of one colour: with a run over 4..9, "hello world" draws
            // "hell", "o wor" and "ld".
            var i = 0
            while (i < line.length) {
                val at = start + i
                // The first span holding the index wins; later overlapping spans are ignored
                // there.
                val run = spans.firstOrNull { at >= it.start && at < it.end }
                // The stretch ends where its run ends, else at the next span's start, else at the
                // line's end.
                val next = run?.end ?: spans.filter { it.start > at }.minOfOrNull { it.start } ?: Int.MAX_VALUE
                // next is a text index; subtracting start makes it a line index.
                val part = line.substring(i, (next - start).coerceAtMost(line.length))
                text(part, x, bounds.top + n * height, face, run?.colour ?: ink, outline)
                x += shared.width(part, face)
                i += part.length
            }
        }
    }
}
