package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.focus.focusOnNode
import dev.ixrotix.composegl.ui.layout.PlacedHandler
import dev.ixrotix.composegl.ui.node.UiNode

/**
 * Remembers the node a surface laid out as, so keyboard focus can be moved to it.
 * Plain field, not state: it is only read when [take] is called.
 */
internal class InputFocus {

    /**
     * Stays null until the surface first lays out; each later placement replaces it.
     */
    private var node: UiNode? = null

    /** Records the [UiNode] that laid out. */
    val placed = PlacedHandler { node = it }

    /** Moves focus to the recorded node; returns whether focus was taken. */
    fun take(): Boolean = focusOnNode(node)
}
