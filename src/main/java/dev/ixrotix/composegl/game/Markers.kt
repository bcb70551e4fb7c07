/*
 * Places world markers on a screen-sized layer. Each composition clears the layer's live keys and
 * redeclares them, while slots persist so an undeclared marker can fade out before it is removed.
 * A frame loop re-projects every slot and steps its fade. The layout centres each slot's square on
 * its projected point, and the draw lambda adds edge arrows for declared markers that are out of
 * view. fill does all of the per-slot projection and visibility work.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.*
import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.layout.*
import dev.ixrotix.composegl.ui.modifier.*
import dev.ixrotix.composegl.ui.skin.LocalSkin
import dev.ixrotix.composegl.ui.widget.Text
import kotlin.math.*

/** Declares the markers of one [Markers] composition. */
interface MarkerScope {
    /** A marker at the world point ([x], [y], [z]); a repeated [key] keeps its first. */
    fun marker(key: Any, x: Float, y: Float, z: Float = 0f, label: String? = null, style: String? = null)
}

/**
 * World markers through [projection] on a screen-sized layer: a square in the style's colour over
 * the label, nearest last; one out of view gets an edge arrow pointing its way instead.
 */
@Composable
fun Markers(projection: WorldProjection, modifier: Modifier = Modifier, style: String = "marker", content: MarkerScope.() -> Unit) {
    val clocks = LocalClocks.current
    val skin = LocalSkin.current
    // Remembered, so slots and their fades outlive each composition.
    val layer = remember { MarkerLayer() }
    layer.projection = projection
    // Clearing live first makes it hold exactly this composition's keys.
    layer.live.clear()
    layer.content()
    // Runs while slots exist; keyed so new ones start it again.
    LaunchedEffect(layer, layer.live.isNotEmpty()) {
        var last = clocks.time(Clock.ui)
        while (layer.slots.isNotEmpty()) {
            withFrameNanos {}
            val now = clocks.time(Clock.ui)
            // The fade step is the elapsed time over 200 ms: a 16 ms frame moves the fade by 0.08.
            for (s in layer.slots) layer.fill(s, (now - last) / 1e6f / FadeMillis)
            last = now
            // A slot goes only once it is undeclared and fully faded.
            layer.slots.removeAll { it.key !in layer.live && it.fade == 0f }
        }
    }
    // Order is minus distance, so the farthest comes first and the nearest is composed and placed
    // last.
    val sorted = layer.slots.sortedBy { it.order }
    // Each marker with its square's centre on its point.
    val place = MeasurePolicy { children, c ->
        layer.width = c.maxWidth
        layer.height = c.maxHeight
        layout(c.maxWidth, c.maxHeight) {
            children.forEachIndexed { i, m ->
                val p = m.measure(Constraints())
                val s = sorted[i]
                s.width = p.width
                s.height = p.height
                // Centred on screenX. At scale 1 the top sits 6 above screenY, so the square's
                // centre lands on the point.
                at(p, s.screenX - p.width / 2, s.screenY - Mark * s.scale / 2)
            }
        }
    }
    Node(modifier.fillMaxSize(), "markers", place, { b ->
        for (s in layer.slots) if (s.hasArrow) {
            val x = b.left + s.arrowX
            val y = b.top + s.arrowY
            // The unit direction scaled to the arrow's length of 10.
            val dx = cos(s.arrowAngle) * Arrow
            val dy = sin(s.arrowAngle) * Arrow
            // The tip ahead of the point, the base corners behind it.
            fan(floatArrayOf(x + dx, y + dy, x - dx - dy, y - dy + dx, x - dx + dy, y - dy - dx), skin[s.declaration.style ?: style].textColour)
        }
    }) {
        // The children follow sorted, matching the index used in placement.
        for (s in sorted) key(s.key) {
            val look = s.declaration.style ?: style
            // The alpha is 0 out of view, so a marker fading in or out there is not drawn.
            Column(Modifier.alpha(s.alpha), horizontalAlignment = HorizontalAlignment.Centre) {
                LeafLayout(Modifier.width(Mark * s.scale).height(Mark * s.scale), "mark") { rect(it, skin[look].textColour) }
                s.declaration.label?.let { Text(it, style = look) }
            }
        }
    }
}

// The slots, the keys the last composition declared, and the laid-out size.
private class MarkerLayer : MarkerScope {
    /**
     * A snapshot list, so adding or removing a slot recomposes.
     */
    val slots = mutableStateListOf<MarkerSlot>()
    val live = HashSet<Any>()
    var projection = WorldProjection.screen
    var width = 0f
    var height = 0f
    /**
     * A scratch buffer that receives each projection.
     */
    private val at = FloatArray(3)

    override fun marker(key: Any, x: Float, y: Float, z: Float, label: String?, style: String?) {
        // A repeated key in one composition is ignored.
        if (!live.add(key)) return
        val d = MarkerDeclaration(key, x, y, z, label, style)
        // A new slot is projected at once, so it is never laid out unplaced.
        slots.find { it.key == key }?.let { it.declaration = d } ?: slots.add(MarkerSlot(key, d).also { fill(it, 0f) })
    }

    // Projects [s] and moves its fade [step] toward shown.
    fun fill(s: MarkerSlot, step: Float) {
        val d = s.declaration
        projection.project(d.x, d.y, d.z, at)
        val (x, y, z) = at
        s.screenX = x
        s.screenY = y
        s.depth = z
        s.distance = abs(z)
        // In view means in front (z >= 0) and within the layer, edges included.
        s.inView = z >= 0f && x in 0f..width && y in 0f..height
        s.shown = s.key in live && s.inView
        // The fade moves by step toward 1 when shown and toward 0 otherwise, clamped to 0..1.
        s.fade = (s.fade + if (s.shown) step else -step).coerceIn(0f, 1f)
        // Hidden out of view, so one behind is not drawn where it projects.
        s.alpha = if (s.inView) s.fade else 0f
        // The square grows from 6 units when faded out to 12 when fully shown.
        s.scale = 0.5f + s.fade / 2
        // A nearer marker gets a larger order and is placed later.
        s.order = -s.distance
        // Only declared markers get arrows; undeclared ones fade with none.
        s.hasArrow = s.key in live && !s.inView
        if (!s.hasArrow) return
        // From the centre toward the point, out to the edge less Inset. A point behind the eye
        // projects mirrored, so its way flips: behind and left of centre points right.
        val cx = width / 2
        val cy = height / 2
        var dx = x - cx
        var dy = y - cy
        if (z < 0f) { dx = -dx; dy = -dy }
        if (dx == 0f && dy == 0f) dy = 1f // dead behind points down
        // Scales to the nearer inset edge. On 800x600 a point at (900, 300) gives dx = 500 and dy
        // = 0. The dy term is infinite, so t = 380 / 500 = 0.76, and the arrow sits at (780, 300).
        val t = min((cx - Inset) / abs(dx), (cy - Inset) / abs(dy))
        s.arrowX = cx + dx * t
        s.arrowY = cy + dy * t
        // The arrow's angle points from the centre toward the marker's side.
        s.arrowAngle = atan2(dy, dx)
    }
}

private const val FadeMillis = 200
private const val Mark = 12f
private const val Arrow = 10f
/**
 * Twice the arrow length keeps the whole arrow inside the layer.
 */
private const val Inset = 2 * Arrow
