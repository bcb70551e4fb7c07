/*
 * A UiCanvas that stores each draw call in public lists in call order, so tests can read back
 * positions and colours. drawn() paints a scene into a fresh Recorder, and find() searches a node
 * tree by tag.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.node.UiNode
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.text.TextStyle

/** Keeps what a scene draws. */
class Recorder : UiCanvas {
    class Text(val text: String, val x: Float, val y: Float, val style: TextStyle, val colour: Colour)

    val texts = ArrayList<Text>()
    val rects = ArrayList<Pair<Rect, Colour>>()
    val fans = ArrayList<Pair<FloatArray, Colour>>()
    val lines = ArrayList<Triple<Offset, Offset, Colour>>()

    override fun rect(rect: Rect, colour: Colour) { rects += rect to colour }
    /**
     * copyOf stores a snapshot, so later writes to the caller's array do not change what was
     * recorded.
     */
    override fun fan(points: FloatArray, colour: Colour) { fans += points.copyOf() to colour }
    /**
     * The line width is discarded, and only the two ends and the colour are kept.
     */
    override fun line(from: Offset, to: Offset, width: Float, colour: Colour) { lines += Triple(from, to, colour) }
    /**
     * The outline colour is discarded.
     */
    override fun text(text: String, x: Float, y: Float, style: TextStyle, colour: Colour, outline: Colour?) {
        texts += Text(text, x, y, style, colour)
    }

    /**
     * Returns the first drawn text equal to the string, or null, so later duplicates are never
     * returned.
     */
    fun text(text: String): Text? = texts.firstOrNull { it.text == text }
}

/**
 * Each call draws into a new Recorder, so results never build up across calls.
 */
fun Scene.drawn(): Recorder = Recorder().also(::draw)

/**
 * Searches depth-first in preorder, this node before each child subtree in order, and returns null
 * when no node has the tag.
 */
fun UiNode.find(tag: String): UiNode? = if (this.tag == tag) this else children.firstNotNullOfOrNull { it.find(tag) }
