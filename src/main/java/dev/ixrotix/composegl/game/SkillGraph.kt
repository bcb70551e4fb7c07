package dev.ixrotix.composegl.game

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The compiled shape of a skill tree: edges as node index pairs, each node's
 * state and a directional neighbour table, all built once.
 */
class SkillGraph(
    val nodes: List<SkillNode>,
    edges: List<SkillEdge>,
    unlock: SkillUnlock,
) {
    /** Flattened `(from, to)` node indices. */
    val links: IntArray
    val states: List<SkillState>
    /**
     * Four slots per node, indexed node * 4 + direction, with -1 where no link leads that way.
     */
    private val neighbours: IntArray

    init {
        // Each edge resolves to node indices once; an edge naming a missing node
        // or linking a node to itself is dropped, and a duplicate id resolves to
        // its first node.
        val byId = HashMap<Any, Int>(nodes.size)
        // getOrPut keeps the first index, so a later node with the same id is never linked.
        for (i in nodes.indices) byId.getOrPut(nodes[i].id) { i }
        val resolved = ArrayList<Int>(edges.size * 2)
        for (edge in edges) {
            val from = byId[edge.from] ?: continue
            val to = byId[edge.to] ?: continue
            if (from == to) continue
            resolved.add(from)
            resolved.add(to)
        }
        // Duplicate edges are kept and appear twice in links.
        links = IntArray(resolved.size) { resolved[it] }
        states = buildStates(unlock)
        neighbours = buildNeighbours()
    }

    /** The node to step to for [direction] (`0..3` = up/down/left/right), or `-1`. */
    fun neighbour(node: Int, direction: Int): Int = neighbours[node * 4 + direction]

    /** For each node and direction, the linked node closest to that axis, then
     *  the nearest; coincident nodes are skipped. */
    private fun buildNeighbours(): IntArray {
        val best = IntArray(nodes.size * 4) { -1 }
        val bestSlant = FloatArray(nodes.size * 4)
        val bestLength = FloatArray(nodes.size * 4)
        var i = 0
        while (i < links.size) {
            val a = links[i]
            val b = links[i + 1]
            offer(best, bestSlant, bestLength, a, b)
            // Links are offered both ways, so navigation ignores prerequisite direction.
            offer(best, bestSlant, bestLength, b, a)
            i += 2
        }
        return best
    }

    private fun offer(best: IntArray, slant: FloatArray, length: FloatArray, from: Int, to: Int) {
        val dx = nodes[to].x - nodes[from].x
        val dy = nodes[to].y - nodes[from].y
        val lean = min(abs(dx), abs(dy))
        val run = max(abs(dx), abs(dy))
        // Coincident nodes are skipped, since they have no direction and would divide by zero.
        if (run <= 0f) return
        // Ties where |dx| equals |dy| go horizontal.
        val direction = if (abs(dx) >= abs(dy)) {
            if (dx > 0f) 3 else 2 // right, left
        } else {
            if (dy > 0f) 1 else 0 // down, up
        }
        val index = from * 4 + direction
        // Slant is in 0..1, where 0 means on the axis. For example, dx 10 and dy 3 points right
        // with slant 0.3.
        val value = lean / run
        val span = sqrt(dx * dx + dy * dy)
        // A slant lower by more than Tolerance wins outright. Within Tolerance, the shorter span
        // wins.
        val beats = best[index] < 0 ||
            value < slant[index] - Tolerance ||
            (value <= slant[index] + Tolerance && span < length[index])
        if (!beats) return
        best[index] = to
        slant[index] = value
        length[index] = span
    }

    /**
     * Maxed or Owned by rank; otherwise Available when enabled and reachable —
     * no prerequisites, or with [SkillUnlock.Any] one owned prerequisite, else
     * all of them owned — and Locked if not.
     */
    private fun buildStates(unlock: SkillUnlock): List<SkillState> {
        // prereqs counts incoming links per node, and open counts those whose source has a rank
        // above 0. Duplicate edges count twice.
        val prereqs = IntArray(nodes.size)
        val open = IntArray(nodes.size)
        var i = 0
        while (i < links.size) {
            val to = links[i + 1]
            prereqs[to]++
            if (nodes[links[i]].rank > 0) open[to]++
            i += 2
        }
        return nodes.indices.map { index ->
            val node = nodes[index]
            // With 3 prerequisites and 2 owned, Any makes the node Available and the other modes
            // leave it Locked.
            val reachable = prereqs[index] == 0 ||
                (if (unlock == SkillUnlock.Any) open[index] > 0 else open[index] == prereqs[index])
            when {
                // Maxed is tested first, so a node with ranks 0 is Maxed even at rank 0.
                node.rank >= node.ranks -> SkillState.Maxed
                // An owned rank ignores enabled and reachability.
                node.rank > 0 -> SkillState.Owned
                node.enabled && reachable -> SkillState.Available
                else -> SkillState.Locked
            }
        }
    }

    private companion object {
        const val Tolerance = 1e-4f
    }
}
