package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas

import kotlin.math.max
import kotlin.math.min

/**
 * Draws every link of a [SkillGraph] and, for a link into a node in [justTaken],
 * a wider fill from its bought end up to [progress].
 */
class SkillEdgePainter(
    private val graph: SkillGraph,
    private val locked: Colour,
    private val available: Colour,
    private val owned: Colour,
    /** Colour of the fill leg. */
    private val fill: Colour,
    private val width: Float,
    private val justTaken: Set<Any>,
    private val progress: Float,
) {
    /** Each link's bounds are widened by [width] so a link grazing [visible] is still drawn. */
    fun draw(canvas: UiCanvas, visible: Rect) {
        val links = graph.links
        var i = 0
        // links holds pairs, so i always advances by two and links.size is even.
        while (i < links.size) {
            val from = graph.nodes[links[i]]
            val to = graph.nodes[links[i + 1]]
            i += 2
            val segment = Rect(
                min(from.x, to.x) - width, min(from.y, to.y) - width,
                max(from.x, to.x) + width, max(from.y, to.y) + width
            )
            if (segment.overlaps(visible)) {
                val a = Offset(from.x, from.y)
                val b = Offset(to.x, to.y)
                // i has already advanced, so i - 2 and i - 1 are this link's from and to indices.
                val fromState = graph.states[links[i - 2]]
                val toState = graph.states[links[i - 1]]
                // The whole link, then a wider leg from the bought end to the
                // reveal head.
                canvas.line(a, b, width, linkColour(fromState, toState))
                // The fill runs only on links from a bought node into a just-taken one, and stops
                // once progress reaches 1.
                if (progress < 1f && to.id in justTaken && fromState.isBought) {
                    // The head lies progress of the way from the source. With progress 0.5 it sits
                    // at the link's midpoint.
                    val head = Offset(
                        from.x + (to.x - from.x) * progress,
                        from.y + (to.y - from.y) * progress
                    )
                    canvas.line(a, head, width * FillWidth, fill)
                }
            }
        }
    }

    /**
     * A bought target wins. Otherwise the link is available only when its source is bought and the
     * target is Available, so Locked to Available stays locked.
     */
    private fun linkColour(from: SkillState, to: SkillState): Colour = when {
        to.isBought -> owned
        from.isBought && to == SkillState.Available -> available
        else -> locked
    }

    private companion object {
        /** How much wider than the link the fill leg is drawn. */
        const val FillWidth = 1.6f
    }
}
