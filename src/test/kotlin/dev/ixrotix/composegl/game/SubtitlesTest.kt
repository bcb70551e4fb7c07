/*
 * Tests SubtitleQueue timing and how SubtitleSettings reach the drawn text. A line shows for its
 * length divided by charactersPerSecond, but never less than minimumMillis. capacity and backlog
 * limit what shows and what waits. Settings scale, narrow and wrap the text, and can hide speaker
 * names.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.scene.Scene
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import dev.ixrotix.composegl.ui.text.TextStyle
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SubtitlesTest {
    @Test
    fun aLineShowsForItsReadingTime() {
        // At 10 characters per second, 20 characters give 2000 ms, while "ok" gives 200 ms, raised
        // to the 500 ms minimum.
        val queue = SubtitleQueue(capacity = 1, backlog = 1, charactersPerSecond = 10f, minimumMillis = 500)
        val scene = Scene(400f, 300f) { Subtitles(queue) }
        queue.add(SubtitleLine("twenty characters!!!", speaker = "Ann"))
        // With backlog 1, the newer "ok" replaces "dropped" while the first line is showing.
        queue.add(SubtitleLine("dropped"))
        queue.add(SubtitleLine("ok"))
        scene.frame()
        assertNotNull(scene.drawn().text("Ann"))
        // 1900 ms in, the first line still shows, and the two further 100 ms frames pass 2000 ms.
        repeat(19) { scene.frame(100) }
        assertNotNull(scene.drawn().text("twenty characters!!!"))
        repeat(2) { scene.frame(100) }
        // Two characters read for the minimum; then the queue is idle and shows nothing.
        assertEquals(listOf("ok"), queue.shown.map { it.text })
        // Six more 100 ms frames pass the 500 ms given to "ok".
        repeat(6) { scene.frame(100) }
        assertTrue(queue.isIdle)
        assertTrue(scene.drawn().texts.isEmpty())
    }

    @Test
    fun settingsReachTheDrawnText() {
        val caption = Colour(0xFF808080)
        // With no clock, the 60 s frame below times nothing out.
        val queue = SubtitleQueue(clock = null)
        val skin = Skin(mapOf("subtitle" to Style(TextStyle(10f)), "subtitle.caption" to Style(TextStyle(10f), caption)))
        val settings = SubtitleSettings(size = SubtitleSize.Large, widthFraction = 0.5f, speakerNames = false, maxLines = 2)
        val scene = Scene(400f, 300f, skin) { Subtitles(queue, Modifier.width(400f), settings) }
        queue.add(SubtitleLine("one two three four five six seven eight nine ten eleven twelve thirteen", "Ann"))
        queue.add(SubtitleLine("[door creaks]", "Ann", caption = true))
        scene.frame(60_000)
        val drawn = scene.drawn().texts
        assertNull(drawn.firstOrNull { it.text == "Ann" })
        // The three texts are the long line wrapped onto its two allowed rows plus the caption,
        // and no speaker name is drawn.
        assertEquals(3, drawn.size)
        // Large scales the skin's size 10 to 12.5, and widthFraction 0.5 of 400 keeps every x at
        // 100 or more, which fits a 200 wide block centred in 400.
        assertTrue(drawn.all { it.style.size == 12.5f && it.x >= 100f })
        // The caption line takes the subtitle.caption colour from the skin.
        assertEquals(caption, drawn.last().colour)
    }
}
