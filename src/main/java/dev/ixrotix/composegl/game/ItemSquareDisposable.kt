package dev.ixrotix.composegl.game

import androidx.compose.runtime.DisposableEffectResult

/** Drops the known node from [grid] when [item]'s square leaves the composition. */
internal class ItemSquareDisposable(
    private val grid: InventoryTargets,
    private val item: InventoryItem,
    private val known: KnownNode,
) : DisposableEffectResult {
    /**
     * Whatever [known] holds when disposed is forgotten, along with the item's id.
     */
    override fun dispose() {
        grid.forget(item.id, known.node)
    }
}
