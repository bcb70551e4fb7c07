/*
 * Shows an InventoryState as a square-celled grid. Cell backgrounds and item squares are laid out
 * in one Layout that sizes cells from the constraints. Every cell and square carries a grip: a
 * press lifts a stack into the file-wide held drag, and a release hands it to whichever grid's
 * grip receives the event, which places it or puts it back. Optional focus adds arrow-key movement
 * and reports the focused cell and its item. ItemSquare registers its node in the state's targets
 * by item id.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.input.PointerEventType
import dev.ixrotix.composegl.ui.layout.Column
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.Layout
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.onKey
import dev.ixrotix.composegl.ui.modifier.onPlaced
import dev.ixrotix.composegl.ui.modifier.onPointer
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.skin.styled
import dev.ixrotix.composegl.ui.widget.Text
import kotlin.math.min

// The drag in hand, one for all grids, so it can drop on another grid than its own.
private var held: InventoryDrag? = null

/**
 * The grid of [state], its square cells as large as the space given allows, each item a square over
 * its footprint with its count. Pressing an item drags [taking] of its stack (fewer splits it);
 * releasing over a cell of any grid drops it there when it fits, else it goes back. With [focus],
 * the arrow keys move the focused cell, which reports to it.
 *
 * Theme via `inventory`, `inventory.cell`, `inventory.focus` and `inventory.item`.
 */
@Composable
fun Inventory(
    state: InventoryState,
    modifier: Modifier = Modifier,
    focus: InventoryFocus? = null,
    style: String = "inventory",
    taking: Int = Int.MAX_VALUE,
) {
    // The focused cell is remembered per state and resets to (0, 0) for a new one.
    var at by remember(state) { mutableStateOf(InventoryCell(0, 0)) }
    // Holds the focused cell's node, given lazily to the focus.
    val known = remember { KnownNode() }
    var m = styled(modifier, style)
    if (focus != null) {
        // The focused cell's item is part of the effect's key, so the focus reports again when
        // that item changes.
        val item = state.at(at)?.value
        DisposableEffect(focus, at, item) {
            focus.arrived(at, item) { known.node }
            ReportFocusDisposable(focus, at)
        }
        m = m.onKey { e ->
            val to = when (e.key) {
                "Left" -> at.copy(x = at.x - 1)
                "Right" -> at.copy(x = at.x + 1)
                "Up" -> at.copy(y = at.y - 1)
                "Down" -> at.copy(y = at.y + 1)
                else -> null
            }
            // Focus stops at the edges: Left at (0, 0) keeps it there.
            if (to != null && e.type == KeyEventType.Down)
                // Focus is clamped to the grid: on six columns, Right at x = 5 stays at 5.
                at = InventoryCell(to.x.coerceIn(0, state.columns - 1), to.y.coerceIn(0, state.rows - 1))
            // Arrow keys are consumed for every event type; other keys return false.
            to != null
        }
    }
    // The items are read once, so the content and the measure block use the same order.
    val shown = state.items.toList()
    Layout(m, "inventory", {
        // Cells come row by row, so cell (x, y) is child y * columns + x, matching the spots
        // below.
        for (y in 0 until state.rows) for (x in 0 until state.columns) {
            val cell = InventoryCell(x, y)
            val look = rememberStyle(if (focus != null && cell == at) "$style.focus" else "$style.cell")
            // Empty cells grip too, so a release over one drops there, and a press on a covered
            // cell lifts that item.
            var c = Modifier.grip(state, cell, One, taking)
            // Only the focused cell records its node.
            if (cell == at) c = c.onPlaced { known.node = it }
            // A 1-unit inset on each side leaves a 2-unit line between cells.
            LeafLayout(c, "cell") { rect(Rect(it.left + 1f, it.top + 1f, it.right - 1f, it.bottom - 1f), look.tint) }
        }
        // Keyed by top-left cell, so each square keeps its remembered state across recompositions.
        for ((o, item) in shown) key(o) { ItemSquare(state, o, item, style, taking) }
    }) { kids, c ->
        // Cells first, row by row, then the squares in [shown]'s order.
        val s = min(c.maxWidth / state.columns, c.maxHeight / state.rows)
        // The spots line up with the children: cells with span One, then the squares with their
        // spans.
        val spots = List(state.columns * state.rows) { InventoryCell(it % state.columns, it / state.columns) to One } +
            shown.map { (o, i) -> o to i.span }
        // Each child gets an exact size, so a 1x3 sword with s = 30 is 30 by 90.
        val placed = kids.zip(spots) { k, (o, n) -> k.measure(Constraints(n.x * s, n.x * s, n.y * s, n.y * s)) to o }
        // With s = 30, a 6x3 grid is 180 by 90.
        layout(state.columns * s, state.rows * s) { for ((p, o) in placed) at(p, o.x * s, o.y * s) }
    }
}

// One item's square, a solid placeholder while the art is missing, known to the targets while composed.
@Composable
private fun ItemSquare(state: InventoryState, at: InventoryCell, item: InventoryItem, style: String, taking: Int) {
    val known = remember { KnownNode() }
    // Keyed on the id, so a new id disposes the old registration and makes a new one.
    DisposableEffect(item.id) { ItemSquareDisposable(state.targets, item, known) }
    val m = styled(Modifier, "$style.item").grip(state, at, item.span, taking).onPlaced {
        known.node = it
        // Each placement re-registers the node, so targets holds the latest one for the id.
        state.targets.nodes[item.id] = it
    }
    Column(m) { Text("${item.count}", style = "$style.item") }
}

// Presses and releases over a node of [span] cells from [at]: a 2x1 square 80 wide released
// at x 50 is over its second cell.
private fun Modifier.grip(state: InventoryState, at: InventoryCell, span: InventoryCell, taking: Int) = onPointer { e ->
    val p = toLocal(e.position)
    // For a one-cell grip this is always its own cell.
    val cell = InventoryCell(at.x + (p.x * span.x / width).toInt(), at.y + (p.y * span.y / height).toInt())
    // A press lifts. Any other event goes to drop, which does nothing without a drag in hand.
    if (e.type == PointerEventType.Press) lift(state, cell, taking) else drop(state, cell, hits(e.position))
}

// Drags the stack over [cell]. A whole stack leaves the grid until it lands or goes back; a split's
// source stays until its part lands and is taken from it.
private fun lift(state: InventoryState, cell: InventoryCell, taking: Int): Boolean {
    // Pressing an empty cell lifts nothing and leaves the event unconsumed.
    val (o, item) = state.at(cell) ?: return false
    val d = InventoryDrag(state)
    d.item = item
    // The grab is the pressed cell relative to the item's top-left: pressing (3, 0) of a 2x1 at
    // (2, 0) gives (1, 0).
    d.begin(InventoryCell(cell.x - o.x, cell.y - o.y), taking)
    if (d.isWhole) {
        // A whole stack is removed, so fits will not test it against itself when it is dropped.
        state.placed.remove(o)
        d.putBack = { state.placed[o] = it }
    } else d.take = { i, n -> state.take(o, i, n) }
    held = d
    return true
}

// Lands the drag in hand with its grabbed cell on [cell] when [over] it and it fits; else it goes back.
private fun drop(state: InventoryState, cell: InventoryCell, over: Boolean): Boolean {
    val d = held ?: return false
    // The drag is cleared before anything else, so every release ends it.
    held = null
    val a = d.arriving()
    // Releasing on (4, 1) with grab (1, 0) puts the top-left at (3, 1).
    val at = InventoryCell(cell.x - d.grab.x, cell.y - d.grab.y)
    // An item without a drag lands as it is. One with a drag lands only the part taken from its
    // source, which is null when that source no longer holds the item.
    val part = if (over && state.fits(a, at)) (if (a.drag == null) a else d.take(a, a.count)) else null
    // Anything that does not land goes back through putBack with the item as first lifted.
    if (part == null) d.putBack(d.item) else state.placed[at] = part
    return true
}
