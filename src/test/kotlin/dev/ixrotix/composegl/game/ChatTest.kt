/*
 * Tests the chat in a 400 by 300 scene with two channels and short idle and fade times; each send
 * is recorded as channel id, colon and text. type opens the chat and frames before sending keys,
 * so the input exists, and frames after, so their result is composed.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ChatTest {
    private val team = ChatChannel("team")
    private val state = ChatState(idleMillis = 100, fadeMillis = 50)
    private val sent = ArrayList<String>()
    private val scene = Scene(400f, 300f) { Chat(state, { c, s -> sent += "${c.id}:$s" }, channels = listOf(ChatChannel.say, team)) }

    private fun type(vararg keys: String) {
        state.open()
        scene.frame()
        for (k in keys) scene.key(KeyEvent(k))
        scene.frame()
    }

    @Test
    fun tabTypeEnterSendsAndCloses() {
        type()
        // Clicks just inside the tab's top-left corner.
        scene.root.find(ChatTags.tab("team"))!!.boundsInRoot.let { scene.click(it.left + 1f, it.top + 1f) }
        // Backspace removes the "x", leaving "hoi".
        type("h", "o", "x", "Backspace", "i")
        assertNotNull(scene.drawn().text("hoi"))
        type("Enter")
        assertEquals(listOf("team:hoi"), sent)
        assertNull(scene.root.find(ChatTags.Panel))
        // The removed input loses focus.
        scene.key(KeyEvent("x"))
        assertEquals("", state.draft.text)
    }

    @Test
    fun slashRoutesOrSwitchesEmptySendsNone() {
        // "/say a" sends "a" on say; "/team" alone switches channel and leaves the panel open.
        type("/", "s", "a", "y", " ", "a", "Enter")
        type("/", "t", "e", "a", "m", "Enter")
        assertNotNull(scene.root.find(ChatTags.Panel))
        // A space alone sends nothing.
        type(" ", "Enter")
        assertEquals(listOf("say:a"), sent)
        assertEquals(team, state.channel)
    }

    @Test
    fun upDownWalkSentLinesToTheDraft() {
        type("a", "Enter")
        type("b", "Enter")
        // Two Ups walk back past "b" to "a"; two Downs return to the unsent "c".
        type("c", "Up", "Up")
        assertEquals("a", state.draft.text)
        type("Down", "Down")
        assertEquals("c", state.draft.text)
    }

    @Test
    fun liveLineFadesThenGoes() {
        state.receive("hi", "Mira")
        repeat(2) { scene.frame() }
        assertNotNull(scene.root.find(ChatTags.name("Mira")))
        // These frames take the line into its fade; one more ends it.
        repeat(5) { scene.frame(30) }
        assertTrue(scene.drawn().text("hi")!!.colour.alpha < 1f)
        scene.frame(30)
        assertNull(scene.drawn().text("hi"))
    }
}
