package dev.ixrotix.composegl.ui.text

import dev.ixrotix.composegl.ui.graphics.Colour

/** A selection or caret: [start] to [end], collapsed when equal. */
data class TextRange(val start: Int, val end: Int = start)

/** An edited text with its selection; the caret defaults to the end. */
data class TextFieldValue(val text: String = "", val selection: TextRange = TextRange(text.length))

/** Characters [start] until [end] of a text drawn in [colour]. */
data class TextRun(val start: Int, val end: Int, val colour: Colour)

/** How text is set: its size in pixels and weight. */
data class TextStyle(val size: Float = 14f, val bold: Boolean = false)
