package dev.ixrotix.composegl.game

/**
 * One slot of a hotbar: what it shows and whether it can fire. A slot with no [icon]
 * or [label] is empty and never usable.
 *
 * A slot has two independent locks: [cooldown] locks it for a span of time; [enabled]
 * and [charges] lock it by availability. Both are read by [isUsable].
 *
 * @property icon the glyph name drawn on the slot, or `null`
 * @property label a one-word caption shown under the icon, or `null`
 * @property prompt a longer instruction for the slot, or `null`
 * @property cooldown how this slot waits between uses; a slot with no cooldown never locks
 *   on a timer
 * @property charges how many uses are left — the slot locks when this hits zero. `-1` (the
 *   default) never reaches zero, so it means unlimited; `0` means the slot starts empty
 * @property enabled availability flag: `false` locks the slot regardless of cooldown or
 *   charges
 */
data class HotbarSlot(
    val icon: String? = null,
    val label: String? = null,
    val prompt: String? = null,
    val cooldown: Cooldown? = null,
    val charges: Int = -1,
    val enabled: Boolean = true,
) {
    /**
     * Only icon and label decide emptiness: a slot with just a prompt, cooldown or charges is
     * still empty and never usable. In isUsable, a null cooldown never locks, and any nonzero
     * charges, even below -1, pass.
     */
    val isEmpty: Boolean get() = icon == null && label == null

    /**
     * Whether firing this slot right now does anything — filled, not on cooldown, has
     * charges left, and is available. Empty slots return `false`.
     */
    fun isUsable(): Boolean =
        !isEmpty && enabled && charges != 0 && cooldown?.isRunning() != true
}
