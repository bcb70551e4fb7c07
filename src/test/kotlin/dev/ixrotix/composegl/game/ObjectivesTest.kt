/*
 * Checks the Objectives tracker. Progress shows as text followed by n/m, and a completed step gets
 * the done colour. A step that is no longer declared stays drawn while it collapses, and
 * keepCompleted decides whether completed steps remain. The second test calls QuestRow.sync and
 * retire directly.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.*
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.scene.Scene
import kotlin.test.*

class ObjectivesTest {
    @Test
    fun showsStepsTicksDoneAndCollapsesRemoved() {
        // The same script runs with keepCompleted off and then on, and only the last assertion
        // depends on it.
        for (keep in listOf(false, true)) {
            var later by mutableStateOf(false)
            val scene = Scene(400f, 300f) {
                Objectives(keepCompleted = keep) {
                    quest("lantern") {
                        title("The lost lantern")
                        step("Ask Mira", later)
                        if (!later) step("Herbs", progress = ObjectiveProgress(3, 5))
                    }
                }
            }
            repeat(20) { scene.frame() }
            assertNotNull(scene.drawn().text("Herbs 3/5"))
            later = true
            repeat(3) { scene.frame() }
            // Completing Ask Mira draws the done colour, while Herbs, just undeclared, is still
            // drawn as it collapses.
            assertTrue(scene.drawn().rects.any { it.second == Colour(0xFF40C040) })
            assertNotNull(scene.drawn().text("Herbs 3/5"))
            repeat(50) { scene.frame() }
            assertNull(scene.drawn().text("Herbs 3/5"))
            assertEquals(keep, scene.drawn().text("Ask Mira") != null)
        }
    }

    @Test
    fun syncKeepsFirstsIndicesAndRetired() {
        // Builds a declaration whose text defaults to its key, with the last two arguments null.
        fun step(key: String, done: Boolean = false, text: String = key) = StepDeclaration(key, text, done, null, null)
        val row = QuestRow("q")
        // Key a is declared twice, and the first declaration wins, so the text "again" is not
        // used.
        row.sync(listOf(step("a"), step("b"), step("c"), step("a", text = "again")), false)
        assertEquals("a", row.steps[0].text)
        // b is no longer declared but keeps its index, marked leaving, instead of being removed at
        // once.
        row.sync(listOf(step("a", done = true), step("c")), false)
        assertEquals(listOf("a", "b", "c"), row.steps.map { it.key })
        assertTrue(row.steps[1].leaving)
        // After retire, the next sync with keepCompleted false leaves out the done step a, while
        // b, still leaving, is kept.
        row.retire(row.steps[0])
        row.sync(listOf(step("a", done = true), step("c")), false)
        assertEquals(listOf("b", "c"), row.steps.map { it.key })
    }
}
