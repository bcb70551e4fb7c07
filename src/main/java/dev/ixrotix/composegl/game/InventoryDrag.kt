package dev.ixrotix.composegl.game

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * One drag's payload — the stack in hand and the part of it held.
 *
 * @property from the inventory the drag started in
 */
@Stable
class InventoryDrag(val from: InventoryState) {

    /** The carried stack; [EmptyItem] means nothing is being dragged. */
    var item by mutableStateOf<InventoryItem>(EmptyItem)
        internal set

    /** The carried cell's offset from the drop target, so a shrunken footprint sits under the cursor. */
    var grab by mutableStateOf(InventoryCell(0, 0))
        internal set

    /** How many of [item] are in hand; [carried] clamps it to `item.count`. */
    var taking by mutableStateOf(1)
        /**
         * It may exceed `item.count`. With count 5, taking 2 carries 2 and is a split; taking 7
         * carries 5 and counts as whole.
         */
        internal set

    /** The carried footprint's orientation, taken from [item] when a drag begins. */
    var rotated by mutableStateOf(false)
        internal set

    /** Pickup hook; returns what was taken, or `null`. The default takes nothing. */
    internal var take: (InventoryItem, Int) -> InventoryItem? = { _, _ -> null }

    /** Returns a stack to its source; the default does nothing. */
    internal var putBack: (InventoryItem) -> Unit = {}

    /** The stack in hand, carrying at most [taking] — what a release lands. */
    val carried: InventoryItem get() = item.copy(count = taking.coerceAtMost(item.count), rotated = rotated)

    /** Whether the whole stack is what's in hand rather than a split. */
    val isWhole: Boolean get() = taking >= item.count

    /** What arrives at a drop: the whole carried stack, or a split that carries this drag along. */
    internal fun arriving() =
        if (isWhole) carried else carried.copy(drag = this)

    /** Starts a drag of [item] grabbed at [grab], holding [taking] of it. */
    internal fun begin(grab: InventoryCell, taking: Int) {
        // The offset is stored as given; the default (0, 0) puts the grabbed cell on the drop
        // target.
        this.grab = grab
        this.taking = taking
        // The orientation comes from [item], so [item] must be set before [begin], or the previous
        // stack's rotation is kept.
        rotated = item.rotated
    }
}
