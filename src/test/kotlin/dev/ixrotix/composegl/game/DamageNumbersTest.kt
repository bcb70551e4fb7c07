/*
 * Tests a pool of two damage numbers that live 1000 ms and rise 30 pixels, drawn through a
 * projection that doubles x and y. centre finds a drawn number's middle from its top-left and the
 * font metrics.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DamageNumbersTest {
    private val critical = Colour(0xFFFF0000)
    private val numbers = DamageNumbers(capacity = 2, lifeMillis = 1000, rise = 30f)
    private val scene = Scene(400f, 300f, Skin(mapOf("damage.critical" to Style(textColour = critical)))) {
        // Fills out with the screen point: (100, 50) lands on (200, 100).
        DamageNumberLayer(numbers, projection = { x, y, z, out -> out[0] = x * 2; out[1] = y * 2; out[2] = z })
    }

    private fun centre(text: String): Pair<Float, Float> {
        val t = scene.drawn().text(text)!!
        return t.x + Fonts.width(text, t.style) / 2f to t.y + Fonts.lineHeight(t.style) / 2f
    }

    @Test
    fun aNumberRisesFromItsProjectedPointFadesAndGoes() {
        numbers.spawn(7, 100f, 50f)
        repeat(2) { scene.frame() }
        assertEquals(200f to 100f, centre("7"))
        scene.frame(500)
        // Half the life gone, half the rise: 100 - 15 = 85.
        assertEquals(200f to 85f, centre("7"))
        assertEquals(1f, scene.drawn().text("7")!!.colour.alpha)
        scene.frame(325)
        assertEquals(0.5f, scene.drawn().text("7")!!.colour.alpha, 0.01f)
        // 500, 325 and 175 add up to the 1000 ms life.
        scene.frame(175)
        assertNull(scene.drawn().text("7"))
        assertEquals(0, numbers.active)
        // The drained layer's loop starts again for a new number, which ages out in turn.
        numbers.spawn(8, 0f, 0f, critical = true)
        repeat(2) { scene.frame() }
        // The critical number takes the colour of the "damage.critical" style.
        assertEquals(critical, scene.drawn().text("8")!!.colour)
        scene.frame(1000)
        assertNull(scene.drawn().text("8"))
    }

    @Test
    fun aFullPoolReusesItsOldestSlot() {
        numbers.spawn(1, 0f, 0f)
        numbers.spawn(2, 0f, 0f)
        numbers.spawn(3, 0f, 0f)
        scene.frame()
        // 3 took the slot 1 held, so it is drawn before 2.
        assertEquals(listOf("3", "2"), scene.drawn().texts.map { it.text })
        assertEquals(2, numbers.active)
    }

    private companion object {
        /**
         * This name shadows the Fonts class inside centre.
         */
        val Fonts = dev.ixrotix.composegl.ui.widget.Fonts()
    }
}
