/*
 * The layout core. Node emits a UiNode whose policy, modifier, draw block and direction Compose
 * updates as they change. A policy measures children once with Constraints inside a MeasureScope
 * and returns a MeasureResult whose place block positions them later through at, which adds the
 * node's padding. Stack, Leaf and Column are the built-in policies; a policy may keep placeables
 * in the scope's arrays and place them with the counted layout.
 */
package dev.ixrotix.composegl.ui.layout

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.node.UiNode

/** The size range a parent allows a child; an infinite maximum is unbounded. */
data class Constraints(
    val minWidth: Float = 0f,
    val maxWidth: Float = Float.POSITIVE_INFINITY,
    val minHeight: Float = 0f,
    val maxHeight: Float = Float.POSITIVE_INFINITY,
) {
    val hasBoundedWidth: Boolean get() = maxWidth.isFinite()

    /**
     * coerceIn throws when minWidth exceeds maxWidth; an infinite maximum leaves a large width as
     * given.
     */
    fun constrainWidth(width: Float): Float = width.coerceIn(minWidth, maxWidth)

    fun constrainHeight(height: Float): Float = height.coerceIn(minHeight, maxHeight)

    companion object {
        /** Anything from zero up to [width] by [height]. */
        fun atMost(width: Float, height: Float): Constraints = Constraints(0f, width, 0f, height)
    }
}

/** A child whose intrinsic sizes a policy may ask about. */
interface IntrinsicMeasurable

/** A child to measure once per layout. */
interface Measurable : IntrinsicMeasurable {
    fun measure(constraints: Constraints): Placeable
}

/** A measured child, placed through [MeasureScope.at]. */
abstract class Placeable {
    var width: Float = 0f
        protected set
    var height: Float = 0f
        protected set
    /**
     * Written by MeasureScope.at and already including the parent's padding.
     */
    internal var x = 0f
    internal var y = 0f
}

/** A node's size and the placing of its children. */
class MeasureResult internal constructor(val width: Float, val height: Float, internal val place: () -> Unit)

enum class LayoutDirection { Ltr, Rtl }

/** The direction the layouts below it read in. */
val LocalLayoutDirection = staticCompositionLocalOf { LayoutDirection.Ltr }

/** What a [MeasurePolicy] measures and places in. */
class MeasureScope internal constructor(val layoutDirection: LayoutDirection, private val pad: Float) {
    /**
     * Hold the arrays from the latest placeables and placements calls; the counted layout reads
     * them.
     */
    private var slots = arrayOfNulls<Placeable>(0)
    private var spots = FloatArray(0)

    /** A result of [width] by [height] whose [place] runs [at] for the children. */
    fun layout(width: Float, height: Float, place: MeasureScope.() -> Unit): MeasureResult =
        MeasureResult(width, height) { place() }

    /** Puts [placeable] at ([x], [y]) inside this node. */
    fun at(placeable: Placeable, x: Float, y: Float) {
        // pad shifts each child inside the node's padding: with pad 6, at(p, 0, 0) puts p at 6, 6.
        placeable.x = x + pad
        placeable.y = y + pad
    }

    /** Slots for [count] measured children, placed by the array form of [layout]. */
    fun placeables(count: Int): Array<Placeable?> = arrayOfNulls<Placeable>(count).also { slots = it }

    /** x,y pairs for [count] children: child i goes at [2i], [2i + 1]. */
    fun placements(count: Int): FloatArray = FloatArray(count * 2).also { spots = it }

    /** Places the first [count] of [placeables] at their [placements]. */
    fun layout(width: Float, height: Float, count: Int): MeasureResult = layout(width, height) {
        // Reads slots and spots when placing, not when the result is built, so they must still be
        // this measure's arrays, with every slot below count filled.
        for (i in 0 until count) at(slots[i]!!, spots[2 * i], spots[2 * i + 1])
    }
}

/** Measures a node's children and sizes the node. */
fun interface MeasurePolicy {
    fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult

    /**
     * Policies that leave these out report 0 for every intrinsic size.
     */
    fun MeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Float): Float = 0f
    fun MeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Float): Float = 0f
    fun MeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Float): Float = 0f
    fun MeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Float): Float = 0f
}

/** Told of a node each time it is laid out. */
fun interface PlacedHandler {
    fun placed(node: UiNode)
}

/** The space between a column's children. */
@JvmInline
value class Arrangement(val spacing: Float) {
    companion object {
        fun spacedBy(space: Float): Arrangement = Arrangement(space)
    }
}

enum class HorizontalAlignment { Start, Centre }

// Children stacked at the origin; the node wraps the largest.
internal val Stack = MeasurePolicy { children, c ->
    val loose = c.copy(minWidth = 0f, minHeight = 0f)
    val placed = children.map { it.measure(loose) }
    // Children of 30 by 10 and 20 by 40 give a 30 by 40 node, with all children at the top-left.
    layout(c.constrainWidth(placed.maxOfOrNull { it.width } ?: 0f), c.constrainHeight(placed.maxOfOrNull { it.height } ?: 0f)) {
        for (p in placed) at(p, 0f, 0f)
    }
}

/**
 * Reports its minimum size, so a leaf is only as large as its constraints require.
 */
private val Leaf = MeasurePolicy { _, c -> layout(c.minWidth, c.minHeight) {} }

@Composable
internal fun Node(
    modifier: Modifier,
    name: String?,
    measure: MeasurePolicy,
    draw: (UiCanvas.(Rect) -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    val direction = LocalLayoutDirection.current
    // Each set in update runs its block only when the value differs from the last composition's.
    ComposeNode<UiNode, Applier<UiNode>>(
        factory = ::UiNode,
        update = {
            set(modifier) { this.modifier = it }
            set(name) { this.name = it }
            set(measure) { policy = it }
            set(draw) { this.draw = it }
            set(direction) { this.direction = it }
        },
        content = content,
    )
}

/** A node whose children [measure] sizes and places. */
@Composable
fun Layout(modifier: Modifier = Modifier, role: String? = null, content: @Composable () -> Unit = {}, measure: MeasurePolicy) =
    Node(modifier, role, measure, content = content)

/** A childless node that takes its minimum size and paints itself with [draw]. */
@Composable
fun LeafLayout(modifier: Modifier, name: String, draw: UiCanvas.(Rect) -> Unit) = Node(modifier, name, Leaf, draw)

/** Children top to bottom, [verticalArrangement] apart; as wide as the widest. */
@Composable
fun Column(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement = Arrangement(0f),
    horizontalAlignment: HorizontalAlignment = HorizontalAlignment.Start,
    content: @Composable () -> Unit,
) {
    // Remembered, so the node keeps one policy until the arrangement or alignment changes.
    val policy = remember(verticalArrangement, horizontalAlignment) {
        MeasurePolicy { children, c ->
            val placed = children.map { it.measure(c.copy(minWidth = 0f, minHeight = 0f, maxHeight = Float.POSITIVE_INFINITY)) }
            val gap = verticalArrangement.spacing
            val width = c.constrainWidth(placed.maxOfOrNull { it.width } ?: 0f)
            // Heights 20 and 30 with gap 8 give 58; one child adds no gap, and no children give 0.
            val height = c.constrainHeight(placed.sumOf { it.height.toDouble() }.toFloat() + gap * (placed.size - 1).coerceAtLeast(0))
            layout(width, height) {
                var y = 0f
                for (p in placed) {
                    // Centre uses the column's constrained width, so a column wider than its
                    // children centres them in the extra space.
                    at(p, if (horizontalAlignment == HorizontalAlignment.Centre) (width - p.width) / 2f else 0f, y)
                    y += p.height + gap
                }
            }
        }
    }
    Layout(modifier, "column", content, policy)
}
