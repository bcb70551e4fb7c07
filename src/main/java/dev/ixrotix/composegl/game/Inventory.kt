/*
 * Models a grid inventory. Items are stored by the cell of their top-left corner in a snapshot
 * map, so composables that read them recompose on change. fits checks the bounds and overlaps
 * through each item's span, which honours rotation. place and take change the map.
 * InventoryTargets remembers which UI node currently shows each item id.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.mutableStateMapOf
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

/** The cells it covers across and down: [InventoryItem.rotated] swaps the footprint. */
internal val InventoryItem.span get() = if (rotated) InventoryCell(footprint.y, footprint.x) else footprint

/**
 * A one-cell span, used to test a single cell against items.
 */
internal val One = InventoryCell(1, 1)

// Whether the [sa] block at [a] and the [sb] block at [b] share a cell.
private fun overlap(a: InventoryCell, sa: InventoryCell, b: InventoryCell, sb: InventoryCell) =
    a.x < b.x + sb.x && b.x < a.x + sa.x && a.y < b.y + sb.y && b.y < a.y + sa.y

/** Nothing in hand. */
val EmptyItem = InventoryItem(Unit, count = 0)

/** A grid of cells holding items. */
class InventoryState(val columns: Int, val rows: Int) {
    // Keys are top-left cells. Writers in this package change it directly, as well as through
    // place and take.
    internal val placed = mutableStateMapOf<InventoryCell, InventoryItem>()

    /** The items by the cell of their top-left corner. */
    val items: Map<InventoryCell, InventoryItem> get() = placed

    internal val targets = InventoryTargets()

    /** Puts [item] with its top-left on [at] when it fits there; returns whether it did. */
    fun place(item: InventoryItem, at: InventoryCell): Boolean = fits(item, at).also { if (it) placed[at] = item }

    // Inside the grid, clear of other items: 5 wide, a 2x1 fits at (3, 0), not (4, 0).
    internal fun fits(item: InventoryItem, at: InventoryCell): Boolean {
        val s = item.span
        return at.x >= 0 && at.y >= 0 && at.x + s.x <= columns && at.y + s.y <= rows &&
            placed.none { (o, i) -> overlap(o, i.span, at, s) }
    }

    // The top-left cell and the item covering [cell], if any.
    internal fun at(cell: InventoryCell) = placed.entries.firstOrNull { (o, i) -> overlap(o, i.span, cell, One) }

    // Takes [count] from the stack of [item]'s id at [at]; taking all of it empties the cell.
    internal fun take(at: InventoryCell, item: InventoryItem, count: Int): InventoryItem? {
        // Returns null when the cell holds nothing or holds another id.
        val i = placed[at]?.takeIf { it.id == item.id } ?: return null
        // Taking 2 from 5 leaves 3. Taking 5 or more removes the entry.
        if (count < i.count) placed[at] = i.copy(count = i.count - count) else placed.remove(at)
        // The returned part never exceeds the stack: taking 7 from 5 returns 5.
        return i.copy(count = minOf(count, i.count))
    }
}

/** The nodes of the item squares a grid shows, by item id. */
class InventoryTargets {
    /**
     * Holds one node per id, the latest placement winning.
     */
    internal val nodes = HashMap<Any, UiNode>()

    /** Drops [id] when [node] is still the one known for it. */
    fun forget(id: Any, node: UiNode?) {
        // Compares by identity, so a disposed square cannot remove the newer node registered under
        // the same id.
        if (nodes[id] === node) nodes.remove(id)
    }
}
