/*
 * Tests the hotbar in a 400 by 100 scene; used records the index of each fired slot. Digit keys
 * fire slots by their number from 1, clicks by position.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HotbarTest {
    private val used = ArrayList<Int>()

    private fun scene(vararg slots: HotbarSlot) = Scene(400f, 100f) { Hotbar(HotbarState(), slots.toList(), { used += it }) }

    @Test
    fun aDigitFiresItsSlotOnceAndAClickFires() {
        val scene = scene(HotbarSlot("sword"), HotbarSlot("bow"))
        assertTrue(scene.key(KeyEvent("1")))
        // A repeat, a key release and a digit with no slot are all refused.
        assertFalse(scene.key(KeyEvent("1", repeat = true)))
        assertFalse(scene.key(KeyEvent("1", KeyEventType.Up)))
        assertFalse(scene.key(KeyEvent("3")))
        scene.click(60f, 10f)
        // 0 came from the key, 1 from the click.
        assertEquals(listOf(0, 1), used)
    }

    @Test
    fun emptyDisabledAndSpentSlotsDoNotFire() {
        // An empty slot with only a prompt, a disabled one and one with no charges.
        val scene = scene(HotbarSlot(prompt = "Hold"), HotbarSlot("bow", enabled = false), HotbarSlot("bomb", charges = 0))
        assertFalse(listOf("1", "2", "3").any { scene.key(KeyEvent(it)) })
        scene.click(10f, 10f)
        assertEquals(emptyList(), used)
    }

    @Test
    fun aUsedSlotsCooldownLocksItUntilItsTimeHasPassedOnItsClock() {
        // The cooldown runs on its own clock.
        val scene = scene(HotbarSlot("heal", cooldown = Cooldown(100, Clock("skills"))))
        assertTrue(scene.key(KeyEvent("1")))
        scene.frame(90)
        assertFalse(scene.key(KeyEvent("1")))
        // The tenth left shades the top tenth of the box.
        assertEquals(4.8f, scene.drawn().rects.last().first.height, 0.01f)
        // Ten more milliseconds make the full 100, so the slot fires again.
        scene.frame(10)
        assertTrue(scene.key(KeyEvent("1")))
    }
}
