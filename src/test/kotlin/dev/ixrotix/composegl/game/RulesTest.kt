/*
 * Unit tests for game rules that need no scene: ChatState caps and open state, CompassLabels point
 * sets, HitMarkerState counts, and SkillGraph states, neighbour lookup and edge painting. The
 * skill tests share one node list and one edge list with planned oddities: a duplicate id a, a
 * disabled node, a self edge from b to b and an edge to a missing id. Results are read by position
 * in the node list.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RulesTest {
    @Test
    fun chatKeepsCapsAndOpenState() {
        // maxMessages 3 drops the oldest message, and recent returns the last idleLines, here 2.
        val chat = ChatState(maxMessages = 3, idleLines = 2)
        val hi = chat.receive("hi", from = "ann")
        chat.system("server up")
        chat.receive("b")
        chat.receive("c")
        // hi came first and is dropped by the cap, yet the message object returned for it still
        // reads ann.
        assertEquals(listOf("server up", "b", "c"), chat.messages.map { it.text })
        assertEquals(listOf("b", "c"), chat.recent.map { it.text })
        assertEquals("ann", hi.from)
        // A system message has a null sender.
        assertEquals(null, chat.messages[0].from)
        chat.toggle()
        assertTrue(chat.isOpen)
        chat.close()
        chat.clear()
        // After close and clear, the message list is empty and the chat counts as idle.
        assertTrue(chat.messages.isEmpty() && chat.isIdle)
    }

    @Test
    fun compassHasFourEightOrSixteenPoints() {
        assertEquals(listOf("N", "E", "S", "W"), CompassLabels.Cardinals.points)
        assertEquals(listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW"), CompassLabels.English.points)
        assertEquals("NNE", CompassLabels.EnglishSixteen.points[1])
        // step is 360 divided by the number of points: 16 points give 22.5 and 4 give 90.
        assertEquals(22.5f, CompassLabels.EnglishSixteen.step)
        assertEquals(90f, CompassLabels.Cardinals.step)
        // A list of two points is rejected, while the lists of 4, 8 and 16 points above are
        // accepted.
        assertFailsWith<IllegalArgumentException> { CompassLabels(listOf("N", "S")) }
    }

    @Test
    fun hitMarkerCountsEveryHitAndKeepsTheLastKind() {
        val state = HitMarkerState()
        state.hit(HitKind.Critical)
        state.hit()
        assertEquals(2, state.hits)
        // Every call adds to hits, but kind keeps only the last one, and hit() with no argument
        // gives Normal.
        assertEquals(HitKind.Normal, state.kind)
    }

    /**
     * Order matters, because states and neighbour results are indices into this list.
     */
    private val nodes = listOf(
        SkillNode("a", 0f, 0f, rank = 1, ranks = 3),
        SkillNode("b", 10f, 0f, rank = 0),
        SkillNode("c", 0f, 10f, rank = 2, ranks = 2),
        SkillNode("d", 10f, 10f),
        SkillNode("e", 10f, 3f, enabled = false),
        SkillNode("a", 50f, 50f, rank = 0, ranks = 0),
    )
    private val edges = listOf(
        SkillEdge("a", "b"), SkillEdge("a", "d"), SkillEdge("b", "d"), SkillEdge("a", "e"), SkillEdge("a", "c"),
        SkillEdge("a", "missing"), SkillEdge("b", "b"),
    )

    @Test
    fun skillStatesFollowTheUnlockRule() {
        // Under All, d has a owned but b only Available, so d stays Locked.
        val all = SkillGraph(nodes, edges, SkillUnlock.All)
        // a owned, b open (one bought prerequisite), c maxed, d needs a and b, e disabled; the
        // second "a" is never linked and maxed at ranks 0.
        assertEquals(
            listOf(SkillState.Owned, SkillState.Available, SkillState.Maxed, SkillState.Locked, SkillState.Locked, SkillState.Maxed),
            all.states,
        )
        // Under Any, the owned a alone opens d.
        assertEquals(SkillState.Available, SkillGraph(nodes, edges, SkillUnlock.Any).states[3])
        assertEquals(10, all.links.size)
        // Being open to buy does not count as bought.
        assertFalse(SkillState.Available.isBought)
    }

    @Test
    fun skillNeighbourIsTheLinkClosestToTheAxis() {
        val graph = SkillGraph(nodes, edges, SkillUnlock.All)
        // From a, right holds b (on the axis) over e (slanted); down holds c over d's diagonal.
        assertEquals(1, graph.neighbour(0, 3))
        assertEquals(2, graph.neighbour(0, 1))
        assertEquals(0, graph.neighbour(1, 2))
        assertEquals(-1, graph.neighbour(0, 0))
    }

    @Test
    fun skillEdgesTakeTheirStateColoursAndTheFillLeg() {
        val graph = SkillGraph(nodes, edges, SkillUnlock.All)
        val (locked, open, owned, fill) = listOf(1L, 2L, 3L, 4L).map { Colour(0xFF000000 + it) }
        val out = Recorder()
        // Here b is the filling node with fraction 0.5, so the fill leg along the 10 long a to b
        // edge ends at x 5.
        SkillEdgePainter(graph, locked, open, owned, fill, 2f, setOf("b"), 0.5f).draw(out, Rect(0f, 0f, 20f, 20f))
        assertEquals(listOf(open, fill, locked, locked, locked, owned), out.lines.map { it.third })
        assertEquals(5f, out.lines[1].second.x)
        val far = Recorder()
        SkillEdgePainter(graph, locked, open, owned, fill, 2f, emptySet(), 1f).draw(far, Rect(30f, 30f, 40f, 40f))
        // A rect from 30 to 40 meets none of the edges, so nothing is drawn.
        assertTrue(far.lines.isEmpty())
    }
}
