/*
 * Follows parent links up to the topmost ancestor of node, and stores node as focused there only
 * when that ancestor is a root.
 */
package dev.ixrotix.composegl.ui.focus

import dev.ixrotix.composegl.ui.node.UiNode

/**
 * Gives key focus to [node]; false when it is null or not in a scene's tree. Key events go to
 * the focused node and its parents first.
 */
fun focusOnNode(node: UiNode?): Boolean {
    val root = generateSequence(node) { it.parent }.lastOrNull() ?: return false
    if (!root.isRoot) return false
    root.focused = node
    return true
}
