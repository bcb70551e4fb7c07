/*
 * Tests how ItemCard compares stats with another item and where it places itself. marks builds a
 * fresh scene per call, sends each key with a frame after it and returns the drawn texts; card
 * sets the target and direction, frames, and returns the bounds of the card's first child.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.layout.LayoutDirection
import dev.ixrotix.composegl.ui.layout.LocalLayoutDirection
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.tag
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.Test
import kotlin.test.assertEquals

class ItemCardTest {
    private fun marks(compare: ItemCompare, vararg keys: KeyEvent, higher: Boolean = true): List<String> {
        val scene = Scene(400f, 300f) {
            ItemCard(compare = compare, other = { stat("Atk", 10); stat("Def", 5); stat("Spd", 2) }) {
                stat("Atk", 12, higher); stat("Def", 3, higher); stat("Spd", 2f, higher)
            }
        }
        for (k in keys) { scene.key(k); scene.frame() }
        return scene.drawn().texts.map { it.text }
    }

    @Test
    fun marksStatsAgainstTheOtherAsTheModeSays() {
        // ▲ marks a better stat, ▼ a worse one and = a tie; higher = false flips which way is
        // better.
        val all = listOf("Atk: 12 ▲", "Def: 3 ▼", "Spd: 2 =")
        assertEquals(all, marks(ItemCompare.Always))
        assertEquals(listOf("Atk: 12 ▼", "Def: 3 ▲", "Spd: 2 ="), marks(ItemCompare.Always, higher = false))
        val bare = listOf("Atk: 12", "Def: 3", "Spd: 2")
        val down = KeyEvent("Shift")
        val up = KeyEvent("Shift", KeyEventType.Up)
        // Never ignores Shift; Held shows marks only while Shift is down; Toggled flips them on
        // each press.
        assertEquals(bare, marks(ItemCompare.Never, down))
        assertEquals(bare, marks(ItemCompare.Held))
        assertEquals(all, marks(ItemCompare.Held, down))
        assertEquals(bare, marks(ItemCompare.Held, down, up))
        assertEquals(all, marks(ItemCompare.Toggled, down, up))
        assertEquals(bare, marks(ItemCompare.Toggled, down, up, down))
    }

    @Test
    fun placesByAnchorOrPointer() {
        var at by mutableStateOf<Any?>(null)
        var rtl by mutableStateOf(false)
        val scene = Scene(400f, 300f) {
            CompositionLocalProvider(LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                ItemCard(Modifier.tag("card"), anchor = at as? Rect, pointer = at as? Offset) { title("Sword") }
            }
        }
        fun card(target: Any?, mirrored: Boolean = false): Rect {
            at = target; rtl = mirrored; scene.frame()
            return scene.root.find("card")!!.children[0].boundsInRoot
        }
        val (w, h) = card(null).run { width to height }
        // With nothing to follow, the card is centred on the 400 by 300 screen.
        assertEquals(Offset(200 - w / 2, 150 - h / 2), card(null).topLeft)
        // Below the anchor: centred on x 150 and 8 under its bottom at 120.
        assertEquals(Offset(150 - w / 2, 128f), card(Rect(100f, 100f, 200f, 120f)).topLeft)
        // No room below, so the card ends 8 above the anchor's top at 280.
        assertEquals(272f, card(Rect(100f, 280f, 200f, 295f)).bottom)
        // 8 right of and below the pointer; near the corner it sits 8 up and left of it instead.
        assertEquals(Offset(108f, 108f), card(Offset(100f, 100f)).topLeft)
        assertEquals(Offset(382f - w, 282f - h), card(Offset(390f, 290f)).topLeft)
        // Mirrored, it sits left of the pointer, 100 - 8 = 92, unless there is no room: from x 10
        // it opens right, at 18.
        assertEquals(92f, card(Offset(100f, 100f), mirrored = true).right)
        assertEquals(18f, card(Offset(10f, 100f), mirrored = true).left)
        // Clamped to the screen's left edge.
        assertEquals(0f, card(Rect(0f, 0f, 10f, 10f)).left)
    }
}
