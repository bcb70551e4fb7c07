/*
 * A modifier is an immutable list of element objects built by chaining extension functions. Each
 * call appends one element and returns a new chain, which UiNode then reads in order. The element
 * classes carry only their arguments; the pointer, key and placement handlers are stored for the
 * node to invoke.
 */
package dev.ixrotix.composegl.ui.modifier

import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.PointerEvent
import dev.ixrotix.composegl.ui.input.PointerEventType
import dev.ixrotix.composegl.ui.layout.PlacedHandler
import dev.ixrotix.composegl.ui.node.UiNode
import dev.ixrotix.composegl.ui.skin.Style

/** An ordered chain of node decorations; start one from the companion, as `Modifier.width(40f)`. */
open class Modifier internal constructor(internal val elements: List<Any>) {
    /**
     * Copies the list with the element appended; the receiver is left unchanged, so chains can
     * branch.
     */
    internal fun then(element: Any) = Modifier(elements + element)

    /**
     * The companion is itself the empty chain, so Modifier alone means no decorations.
     */
    companion object : Modifier(emptyList())
}

internal object Fill
/**
 * NaN marks the dimension this element leaves unset.
 */
internal class Fixed(val width: Float = Float.NaN, val height: Float = Float.NaN)
internal class Shift(val x: Float, val y: Float)
internal class Fade(val alpha: Float)
internal class Paint(val style: Style)
internal class Pointer(val handler: UiNode.(PointerEvent) -> Boolean)
internal class Keys(val handler: (KeyEvent) -> Boolean)
internal class Placed(val handler: PlacedHandler)
internal class Tag(val name: String)

/** Takes the whole of the bounded space it is given. */
fun Modifier.fillMaxSize(): Modifier = then(Fill)

/** Scales the alpha of all the node and its children draw; 0 draws nothing. */
fun Modifier.alpha(alpha: Float): Modifier = then(Fade(alpha))

/** Shifts the node from where its parent placed it. */
fun Modifier.offset(x: Float = 0f, y: Float = 0f): Modifier = then(Shift(x, y))

/** A fixed width, within the parent's constraints. */
fun Modifier.width(width: Float): Modifier = then(Fixed(width = width))

/** A fixed height, within the parent's constraints. */
fun Modifier.height(height: Float): Modifier = then(Fixed(height = height))

/** Fills the node with the style's tint and pads its content by the style's padding. */
fun Modifier.styled(style: Style): Modifier = then(Paint(style))

/**
 * Takes pointer events over the node; return true to consume. A press taken here makes this
 * node receive the release too when nothing under the pointer consumes it.
 */
fun Modifier.onPointer(handler: UiNode.(PointerEvent) -> Boolean): Modifier = then(Pointer(handler))

/** Calls [onClick] when a press on the node is released over it. */
fun Modifier.clickable(onClick: () -> Unit): Modifier = onPointer { e ->
    if (e.type == PointerEventType.Release && hits(e.position)) onClick()
    /**
     * Always consumes, presses included, so the node takes the matching release; onClick fires
     * only for releases over the node.
     */
    true
}

/** Takes key events; return true to consume. */
fun Modifier.onKey(handler: (KeyEvent) -> Boolean): Modifier = then(Keys(handler))

/** Told of the node after each layout. */
fun Modifier.onPlaced(handler: PlacedHandler): Modifier = then(Placed(handler))

/** Names the node for lookups, as [UiNode.tag]. */
fun Modifier.tag(name: String): Modifier = then(Tag(name))
