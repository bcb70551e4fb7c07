/*
 * Tests two 5 by 2 grids, a above and b 100 pixels below, each 200 wide so cells are 40 square.
 * Only a has the focus and a taking limit. drag presses, lets a frame compose the drag, then
 * releases and frames again to apply it.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.offset
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class InventoryTest {
    private val a = InventoryState(5, 2)
    private val b = InventoryState(5, 2)
    private val focus = InventoryFocus()
    /**
     * Int.MAX_VALUE takes the whole stack.
     */
    private var taking = Int.MAX_VALUE
    private val potion = InventoryItem("potion", 5)

    // Cells are 40 square; b sits 100 below a.
    private val scene by lazy { Scene(400f, 300f) {
        Inventory(a, Modifier.width(200f), focus, taking = taking)
        Inventory(b, Modifier.offset(y = 100f).width(200f))
    } }

    private fun drag(x: Float, y: Float, toX: Float, toY: Float) {
        scene.press(x, y)
        scene.frame()
        scene.release(toX, toY)
        scene.frame()
    }

    @Test
    fun wholeStackMovesToAFreeCell() {
        a.place(potion, InventoryCell(0, 0))
        // From the middle of cell (0, 0) to x 100, which is column 2 (100 / 40 = 2.5).
        drag(20f, 20f, 100f, 20f)
        assertEquals(mapOf(InventoryCell(2, 0) to potion), a.items)
        // The moved count is drawn at column 2's left edge.
        assertEquals(80f, scene.drawn().text("5")?.x)
    }

    @Test
    fun splitLeavesTheRestBehind() {
        taking = 2
        a.place(potion, InventoryCell(0, 0))
        // Taking 2 of 5 leaves 3 behind.
        drag(20f, 20f, 100f, 20f)
        assertEquals(mapOf(InventoryCell(0, 0) to potion.copy(count = 3), InventoryCell(2, 0) to potion.copy(count = 2)), a.items)
    }

    @Test
    fun dropThatDoesNotFitPutsTheStackBack() {
        val sword = InventoryItem("sword", footprint = InventoryCell(2, 1))
        a.place(sword, InventoryCell(0, 0))
        // Column 4 has no room for a 2-wide sword, and (300, 250) lies outside both grids.
        drag(20f, 20f, 180f, 20f)
        drag(20f, 20f, 300f, 250f)
        assertEquals(mapOf(InventoryCell(0, 0) to sword), a.items)
        // Rotated, 1 across and 2 down, it fits there.
        assertTrue(a.place(sword.copy(rotated = true), InventoryCell(4, 0)))
    }

    @Test
    fun dragBetweenGridsMovesTheItem() {
        a.place(potion, InventoryCell(0, 0))
        // y 120 is 20 into b, so row 0; x 60 is column 1.
        drag(20f, 20f, 60f, 120f)
        assertEquals(emptyMap(), a.items)
        assertEquals(mapOf(InventoryCell(1, 0) to potion), b.items)
        assertNull(a.targets.nodes["potion"])
        assertNotNull(b.targets.nodes["potion"])
    }

    @Test
    fun focusReportsCellItemAndBounds() {
        a.place(potion, InventoryCell(1, 0))
        scene.key(KeyEvent("Right"))
        scene.frame()
        assertEquals(InventoryCell(1, 0), focus.cell)
        assertEquals(potion, focus.item)
        assertEquals(Rect(40f, 0f, 80f, 40f), focus.bounds)
        // Leaving a cell other than the focused one keeps the focus.
        focus.left(InventoryCell(0, 0))
        assertEquals(InventoryCell(1, 0), focus.cell)
    }
}
