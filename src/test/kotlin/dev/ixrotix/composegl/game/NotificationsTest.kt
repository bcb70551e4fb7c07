/*
 * Drives NotificationQueue through the Notifications composable. Capacity limits how many toasts
 * show, and an overflow line counts the ones waiting. With a clock, shown toasts leave after
 * holdMillis. With clock set to null, only a click removes them.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class NotificationsTest {
    @Test
    fun showsCapacityThenTheNextAfterTheHold() {
        val queue = NotificationQueue(capacity = 1, holdMillis = 1000)
        val scene = Scene(400f, 300f) { Notifications(queue) }
        queue.post("first")
        queue.post("second")
        repeat(3) { scene.frame() }
        assertNotNull(scene.drawn().text("first"))
        assertNotNull(scene.drawn().text("and 1 more"))
        // By the 93rd frame the 1000 ms hold has run out and the first toast is gone, but the
        // waiting one appears only on the frame after.
        repeat(90) { scene.frame() }
        assertNull(scene.drawn().text("first"))
        scene.frame()
        assertNotNull(scene.drawn().text("second"))
    }

    @Test
    fun aClickDismissesAndWithoutAClockNothingTimesOut() {
        val queue = NotificationQueue(capacity = 2, backlog = 1, clock = null)
        val scene = Scene(400f, 300f) { Notifications(queue) }
        queue.post("a")
        queue.post("b")
        queue.post("c")
        queue.post("d")
        // The backlog keeps only the newest waiting toast.
        assertEquals(1, queue.waiting)
        // Each frame here is 10 000 ms, far past any hold, yet a and b both remain because there
        // is no clock.
        repeat(3) { scene.frame(10_000) }
        assertEquals(listOf("a", "b"), queue.shown.map { it.text })
        val b = scene.drawn().text("b")!!
        // Clicking one pixel inside b's text dismisses it, and the waiting d takes the freed slot
        // after a.
        scene.click(b.x + 1f, b.y + 1f)
        repeat(3) { scene.frame() }
        assertEquals(listOf("a", "d"), queue.shown.map { it.text })
    }
}
