/*
 * Checks that MinimapFrame plots in-range markers as 6 by 6 dots around its centre and turns them
 * with the heading when rotate is set, while still drawing the N label.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class MinimapTest {
    private val dot = Colour(0xFF00FF00)

    private fun plotted(rotate: Boolean): List<Rect> {
        // The second marker is 101 north, just past range 100, and the expected lists contain no
        // dot for it.
        val markers = listOf(MinimapMarker(50f, 0f), MinimapMarker(0f, 101f))
        // The skin's minimap.marker colour is what lets plotted pick the dots out of the other
        // rects.
        val scene = Scene(200f, 200f, Skin(mapOf("minimap.marker" to Style(textColour = dot)))) {
            MinimapFrame(Modifier.width(100f).height(100f), heading = 90f, rotate = rotate, markers = markers, range = 100f)
        }
        assertNotNull(scene.drawn().text("N"))
        return scene.drawn().rects.filter { it.second == dot }.map { it.first }
    }

    /**
     * Unrotated, 50 of range 100 on a 50 radius moves the dot 25 right of the centre (50, 50), to
     * x 75, so it spans 72 to 78.
     */
    @Test
    fun markersInRangeArePlottedAndTurnWithTheHeading() {
        // 50 east at range 100 on a 50 radius scope sits 25 right of the centre, or above it
        // when the map turns to face east.
        assertEquals(listOf(Rect(72f, 47f, 78f, 53f)), plotted(rotate = false))
        // Facing east with rotation, the same 25 goes up instead, to y 25, so the dot spans 22 to
        // 28.
        assertEquals(listOf(Rect(47f, 22f, 53f, 28f)), plotted(rotate = true))
    }
}
