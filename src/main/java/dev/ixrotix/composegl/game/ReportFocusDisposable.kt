package dev.ixrotix.composegl.game

import androidx.compose.runtime.DisposableEffectResult

/** Clears [cell] from [focus] when the publisher leaves the composition. */
internal class ReportFocusDisposable(
    private val focus: InventoryFocus,
    private val cell: InventoryCell,
) : DisposableEffectResult {
    /**
     * When focus has already moved to another cell, this leaves it untouched.
     */
    override fun dispose() = focus.left(cell)
}
