/*
 * Checks that Markers draws an in-view marker at its projected screen point, turns off-screen and
 * behind-camera markers into edge arrows, and fades out markers that stop being declared until the
 * Markers node has no children left.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.*
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.*

class MarkersTest {
    @Test
    fun drawsInViewArrowsTheRestAndFadesTheUndeclared() {
        var declared by mutableStateOf(true)
        // Looking down +z from the origin onto a 400 by 300 screen.
        val eye = WorldProjection { x, y, z, out ->
            out[0] = 200 + 200 * x / z
            out[1] = 150 - 200 * y / z
            out[2] = z
        }
        val scene = Scene(400f, 300f) {
            Markers(eye) {
                if (!declared) return@Markers
                marker("mill", 1f, 0f, 2f, "Mill") // at 300, 150
                marker("up", 0f, 5f, 1f) // at 200, -850
                marker("back", 1f, 0f, -2f) // behind on the right, at 100, 150
            }
        }
        repeat(2) { scene.frame() }
        val d = scene.drawn()
        // Only the in-view marker draws a rect, so single() fails if an arrow also drew one.
        val mark = d.rects.single().first
        assertEquals(300f to 150f, (mark.left + mark.right) / 2 to (mark.top + mark.bottom) / 2)
        // Each fan's first coordinate pair is its tip, so up[1] is the tip's y and right[0] is the
        // tip's x.
        val (up, right) = d.fans.map { it.first }
        // Tips first, at the edges, ahead of the bases.
        assertTrue(up[1] < 20f && up[1] < up[3])
        assertTrue(right[0] > 380f && right[0] > right[2])

        declared = false
        repeat(5) { scene.frame() }
        // Five frames after the declarations stop, the label is mid-fade, with alpha strictly
        // between 0.1 and 0.9.
        assertTrue(scene.drawn().text("Mill")!!.colour.alpha in 0.1f..0.9f)
        repeat(10) { scene.frame() }
        // Ten more frames finish the fade, and the first child of the root loses all its children.
        assertTrue(scene.root.children.single().children.isEmpty())
    }
}
