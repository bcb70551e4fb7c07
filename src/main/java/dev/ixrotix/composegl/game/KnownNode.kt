package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.node.UiNode

/**
 * Mutable holder for a captured UiNode.
 */
internal class KnownNode {
    /**
     * Null until a node is assigned, so readers must handle null.
     */
    var node: UiNode? = null
}
