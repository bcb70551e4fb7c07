package dev.ixrotix.composegl.game

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.KeyEventType

/**
 * The live state of a hotbar — which slot fires. The slots themselves are data
 * ([HotbarSlot]); this state only decides whether a slot is free and reports its use.
 *
 * Number keys fire slots through [Digits]; other input can call [use] directly.
 */
class HotbarState {
    /** How many times each slot has been used. */
    internal val presses = mutableStateMapOf<Int, Int>()

    // The current slots and callbacks. Plain fields, not snapshot state.
    internal var slots: List<HotbarSlot> = emptyList()
    /**
     * The defaults do nothing, so [use] works before any callbacks are assigned.
     */
    internal var onUse: (Int) -> Unit = {}
    internal var onSelect: (Int) -> Unit = {}

    /**
     * Fires the slot at [index] when it is [HotbarSlot.isUsable]: counts the press, then
     * calls [onSelect] and [onUse]. A locked slot, an empty slot, and an index off the end
     * of the bar are all no-ops, so it is always safe to call.
     *
     * @return `true` when the slot was used
     */
    fun use(index: Int): Boolean {
        // getOrNull turns negative and past-the-end indices into a false return instead of a
        // throw.
        val slot = slots.getOrNull(index) ?: return false
        if (!slot.isUsable()) return false
        // A slot with no entry counts from zero, so its first use stores 1. The count is bumped
        // before the callbacks, so they see it.
        presses[index] = (presses[index] ?: 0) + 1
        // Selection is reported before the use, so [onUse] runs with the slot already selected.
        onSelect(index)
        onUse(index)
        return true
    }

    /**
     * Handles the number keys: a fresh key-down whose key is a slot digit uses that slot.
     * Auto-repeat never re-fires, and a digit with no slot behind it is left to other
     * handlers.
     *
     * @return whether the slot was used
     */
    fun onKey(event: KeyEvent): Boolean {
        // Key-ups and auto-repeats return false, so holding a digit fires its slot once.
        if (event.type != KeyEventType.Down || event.repeat) return false
        val index = Digits.indexOf(event.key)
        // A digit that names no slot belongs to someone else.
        if (index !in slots.indices) return false
        // A locked slot also returns false here, leaving the key to other handlers.
        return use(index)
    }
}
