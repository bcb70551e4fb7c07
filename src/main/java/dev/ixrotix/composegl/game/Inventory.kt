package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.node.UiNode

/** A cell of a grid, [x] across and [y] down. */
data class InventoryCell(val x: Int, val y: Int)

/** A stack of [count] of [id], covering [footprint] cells across and down; [rotated] swaps them. */
data class InventoryItem(
    val id: Any,
    val count: Int = 1,
    val footprint: InventoryCell = InventoryCell(1, 1),
    val rotated: Boolean = false,
    val drag: InventoryDrag? = null,
)

/** Nothing in hand. */
val EmptyItem = InventoryItem(Unit, count = 0)

/** A grid of cells holding items. */
class InventoryState(val columns: Int, val rows: Int)

/** The nodes of the item squares a grid shows, by item id. */
class InventoryTargets {
    internal val nodes = HashMap<Any, UiNode>()

    /** Drops [id] when [node] is still the one known for it. */
    fun forget(id: Any, node: UiNode?) {
        if (nodes[id] === node) nodes.remove(id)
    }
}
