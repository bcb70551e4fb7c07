/*
 * Shows a single-line value with a caret and turns key presses into new values passed to onInput,
 * leaving the value itself to the caller. The node is sized to the text width plus one pixel for
 * the caret, and the text and caret are drawn from value, so an edit appears only once the caller
 * recomposes with it.
 */
package dev.ixrotix.composegl.ui.widget

import androidx.compose.runtime.Composable
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.onKey
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.text.TextFieldValue
import dev.ixrotix.composegl.ui.text.TextRange

/**
 * One line of editable [value] in the skin's [style], with a caret. A typed character replaces
 * the selection, Backspace deletes it or the character before; each edit goes to [onInput].
 */
@Composable
fun TextField(value: TextFieldValue, onInput: (TextFieldValue) -> Unit, modifier: Modifier = Modifier, style: String? = null) {
    val look = rememberStyle(style)
    val face = rememberScaled(look.textStyle)
    val fonts = rememberFonts()
    // Keys before the next recomposition build on each other: "h" then "i" gives "hi".
    var now = value
    val edit = modifier.onKey { e ->
        val s = now.selection
        // The selection may run backwards, so it is put in order first.
        val end = maxOf(s.start, s.end)
        var from = minOf(s.start, s.end)
        val put = when {
            e.type != KeyEventType.Down -> return@onKey false
            // With a bare caret, Backspace takes the character before; at position 0 it deletes
            // nothing yet still counts as handled.
            e.key == "Backspace" -> "".also { if (from == end) from = (from - 1).coerceAtLeast(0) }
            // Multi-character names such as "Enter" fall through, so other handlers can take them.
            e.key.length == 1 -> e.key
            else -> return@onKey false
        }
        // "hox" with the caret at 3 and Backspace gives "ho", caret at 2.
        now = TextFieldValue(now.text.replaceRange(from, end, put), TextRange(from + put.length))
        onInput(now)
        true
    }
    val line = value.text
    LeafLayout(edit.width(fonts.width(line, face) + 1f).height(fonts.lineHeight(face)), "textField") { r ->
        text(line, r.left, r.top, face, look.textColour)
        val x = r.left + fonts.width(line.substring(0, value.selection.end), face)
        rect(Rect(x, r.top, x + 1f, r.bottom), look.textColour)
    }
}
