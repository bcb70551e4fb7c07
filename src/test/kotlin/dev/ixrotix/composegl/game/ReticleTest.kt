/*
 * Tests Reticle drawing from a ReticleState. Raising spread moves the arms outward, and hostile
 * switches them to the reticle.hostile skin colour. A hit shows fans that fade on the state's
 * clock and take the reticle.kill colour for a kill.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import kotlin.test.Test
import kotlin.test.assertEquals

class ReticleTest {
    private val red = Colour(0xFFFF0000)
    private val gold = Colour(0xFFFFD700)
    private val state = ReticleState(Clock("aim"))
    private val skin = Skin(mapOf("reticle.hostile" to Style(textColour = red), "reticle.kill" to Style(textColour = gold)))
    private val scene = Scene(64f, 64f, skin) { Reticle(state) }

    @Test
    fun spreadMovesTheArmsOutAndHostileRecoloursThem() {
        // rects[0] is read as the same arm in both drawings, and spread 1 moves its bottom up by
        // 16.
        val (narrow, white) = scene.drawn().rects[0]
        state.spread = 1f
        state.hostile = true
        scene.frame()
        val (wide, colour) = scene.drawn().rects[0]
        assertEquals(narrow.bottom - 16f, wide.bottom)
        assertEquals(Colour.White to red, white to colour)
    }

    @Test
    fun aHitShowsTheMarkerFadingOnTheClockAndAKillTakesTheKillColour() {
        // Runs a zero-length frame, then lists the distinct colours of the drawn fans.
        val fans = { scene.frame(0); scene.drawn().fans.map { it.second }.distinct() }
        state.hit(kill = true)
        scene.frame(0)
        assertEquals(listOf(gold), fans())
        scene.frame(200)
        // Half alpha at 200 ms, then nothing left at 400 ms, matches a linear 400 ms fade.
        assertEquals(listOf(gold.scaleAlpha(0.5f)), fans())
        scene.frame(200)
        assertEquals(emptyList(), fans())
    }
}
