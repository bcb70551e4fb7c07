/*
 * Holds one node of the UI tree that the composition builds through NodeApplier. measure narrows
 * the incoming constraints by the Fill, Fixed and Paint modifiers, lets the policy measure the
 * kids inside the padding, then sizes the node. settle turns the parent-relative x and y into root
 * bounds down the tree and fires onPlaced handlers. draw, hits, pointer and key all read
 * boundsInRoot, so a node must be measured and settled before it is drawn or hit-tested.
 */
package dev.ixrotix.composegl.ui.node

import androidx.compose.runtime.AbstractApplier
import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.FadedCanvas
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.PointerEvent
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.LayoutDirection
import dev.ixrotix.composegl.ui.layout.Measurable
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.layout.MeasureScope
import dev.ixrotix.composegl.ui.layout.Placeable
import dev.ixrotix.composegl.ui.layout.Stack
import dev.ixrotix.composegl.ui.modifier.Fade
import dev.ixrotix.composegl.ui.modifier.Fill
import dev.ixrotix.composegl.ui.modifier.Fixed
import dev.ixrotix.composegl.ui.modifier.Keys
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.Paint
import dev.ixrotix.composegl.ui.modifier.Placed
import dev.ixrotix.composegl.ui.modifier.Pointer
import dev.ixrotix.composegl.ui.modifier.Shift
import dev.ixrotix.composegl.ui.modifier.Tag

/** One node of the laid-out tree: measured by its policy, decorated by its modifier. */
class UiNode internal constructor() : Placeable(), Measurable {
    /** The role or name the composable gave it, such as "text". */
    var name: String? = null
        internal set
    internal var modifier: Modifier = Modifier
    internal var policy: MeasurePolicy = Stack
    internal var direction = LayoutDirection.Ltr
    /**
     * Called with the node's root bounds, after its Paint tints and before its kids, so kids paint
     * over it.
     */
    internal var draw: (UiCanvas.(Rect) -> Unit)? = null
    internal val kids = ArrayList<UiNode>()
    /**
     * A read-only view of the same list, so it follows every applier edit.
     */
    val children: List<UiNode> get() = kids
    var parent: UiNode? = null
        internal set
    internal var isRoot = false
    /**
     * Scene.key reads this on the root: keys go first to this node and then up its parents.
     */
    internal var focused: UiNode? = null

    /** Where the node sits in root coordinates after the last layout. */
    var boundsInRoot: Rect = Rect(0f, 0f, 0f, 0f)
        private set

    /** The name given by a `tag` modifier, if any. */
    val tag: String? get() = modifier.elements.firstNotNullOfOrNull { (it as? Tag)?.name }

    /**
     * Example: width 0..200 with Fixed(width = 50) pins it to 50..50; a Paint padding of 4 gives
     * the policy 42..42, and a 42-wide result grows back to 50. Fixed is clamped to the
     * constraints it meets, so an earlier Fill or Fixed bounds a later one, while paddings from
     * several Paint elements add up.
     */
    override fun measure(constraints: Constraints): Placeable {
        var c = constraints
        var pad = 0f
        for (e in modifier.elements) when (e) {
            Fill -> c = c.copy(
                minWidth = if (c.hasBoundedWidth) c.maxWidth else c.minWidth,
                minHeight = if (c.maxHeight.isFinite()) c.maxHeight else c.minHeight,
            )
            is Fixed -> {
                // A NaN side leaves that axis as the constraints already have it.
                if (!e.width.isNaN()) c.constrainWidth(e.width).let { c = c.copy(minWidth = it, maxWidth = it) }
                if (!e.height.isNaN()) c.constrainHeight(e.height).let { c = c.copy(minHeight = it, maxHeight = it) }
            }
            is Paint -> pad += e.style.padding
        }
        // Padding comes off both sides and never goes below zero: maxWidth 10 with pad 8 gives the
        // policy 0.
        val inner = Constraints(
            (c.minWidth - 2 * pad).coerceAtLeast(0f), (c.maxWidth - 2 * pad).coerceAtLeast(0f),
            (c.minHeight - 2 * pad).coerceAtLeast(0f), (c.maxHeight - 2 * pad).coerceAtLeast(0f),
        )
        val scope = MeasureScope(direction, pad)
        val result = with(policy) { scope.measure(kids, inner) }
        // The padding is added back and the result clamped to the outer constraints, so a policy
        // asking for more than it was given cannot grow the node past them.
        width = c.constrainWidth(result.width + 2 * pad)
        height = c.constrainHeight(result.height + 2 * pad)
        // Placement runs only once this node's size is fixed.
        result.place()
        return this
    }

    // Fixes the bounds from the parent's origin, then tells the onPlaced handlers.
    internal fun settle(left: Float, top: Float) {
        // x and y are relative to the parent; adding the parent's root position gives root
        // coordinates.
        var l = left + x
        var t = top + y
        // Shift moves the node after layout: the parent's measure never sees it, but the kids,
        // which settle from l and t, move with it.
        for (e in modifier.elements) if (e is Shift) { l += e.x; t += e.y }
        boundsInRoot = Rect(l, t, l + width, t + height)
        for (k in kids) k.settle(l, t)
        // Handlers run after the whole subtree is settled, so they can read any descendant's
        // bounds.
        for (e in modifier.elements) if (e is Placed) e.handler.placed(this)
    }

    internal fun draw(canvas: UiCanvas) {
        var alpha = 1f
        // Fades multiply: 0.5 inside 0.5 gives 0.25; at zero or below, the node and all its kids
        // are skipped.
        for (e in modifier.elements) if (e is Fade) alpha *= e.alpha
        if (alpha <= 0f) return
        // Kids draw on c, so a fade here reaches the whole subtree.
        val c = if (alpha < 1f) FadedCanvas(canvas, alpha) else canvas
        for (e in modifier.elements) if (e is Paint && e.style.tint.alpha > 0f) c.rect(boundsInRoot, e.style.tint)
        draw?.invoke(c, boundsInRoot)
        for (k in kids) k.draw(c)
    }

    /** [point] in root coordinates as seen from this node's top-left. */
    fun toLocal(point: Offset): Offset = Offset(point.x - boundsInRoot.left, point.y - boundsInRoot.top)

    /**
     * Right and bottom edges are excluded, so two nodes sharing an edge never both hold a point on
     * it.
     */
    internal fun hits(p: Offset) = boundsInRoot.let { p.x >= it.left && p.x < it.right && p.y >= it.top && p.y < it.bottom }

    /**
     * Pointer elements are tried in modifier order, and the first to return true stops the rest.
     */
    internal fun pointer(e: PointerEvent) = modifier.elements.any { it is Pointer && it.handler(this, e) }

    internal fun key(e: KeyEvent) = modifier.elements.any { it is Keys && it.handler(e) }
}

internal class NodeApplier(root: UiNode) : AbstractApplier<UiNode>(root) {
    /**
     * Nodes are attached only bottom-up, after their own kids are in place.
     */
    override fun insertTopDown(index: Int, instance: UiNode) {}

    override fun insertBottomUp(index: Int, instance: UiNode) {
        current.kids.add(index, instance)
        instance.parent = current
    }

    override fun remove(index: Int, count: Int) {
        // Parents are cleared before removal, so a removed node's parent chain no longer reaches
        // the root, which Scene.key checks before honouring focus.
        for (i in index until index + count) current.kids[i].parent = null
        current.kids.remove(index, count)
    }

    override fun move(from: Int, to: Int, count: Int) = current.kids.move(from, to, count)

    override fun onClear() = root.kids.clear()
}
