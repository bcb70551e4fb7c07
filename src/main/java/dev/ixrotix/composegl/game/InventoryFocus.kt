package dev.ixrotix.composegl.game

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.node.UiNode

/**
 * The keyboard-selected inventory slot: which cell it is, what's in it, and where on
 * screen it sits. Views report where focus landed through [arrived] and [left].
 */
@Stable
class InventoryFocus {

    /** The focused cell, or `null` when nothing is focused. */
    var cell by mutableStateOf<InventoryCell?>(null)
        private set

    /** What sits in the focused cell, or `null` when it is empty (or nothing is focused). */
    var item by mutableStateOf<InventoryItem?>(null)
        private set

    /** Where the focused slot sits in root coordinates, from the node handed over at arrival. */
    val bounds: Rect? get() = node?.invoke()?.boundsInRoot

    /**
     * A provider, not a node, so [bounds] re-reads the node's layout on every access.
     */
    private var node: (() -> UiNode?)? = null

    /** Records that a view reported [cell], handing over [item] and its [node]. */
    internal fun arrived(cell: InventoryCell, item: InventoryItem?, node: () -> UiNode?) {
        // A new arrival replaces any earlier focus without waiting for its [left].
        this.cell = cell
        this.item = item
        this.node = node
    }

    /** A view no longer holds [cell]; clears the focus only when [cell] is the one focused. */
    internal fun left(cell: InventoryCell) {
        // A late [left] from a cell that already lost focus must not clear the cell that gained
        // it.
        if (this.cell != cell) return
        this.cell = null
        this.item = null
        this.node = null
    }
}
