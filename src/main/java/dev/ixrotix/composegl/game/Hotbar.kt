/*
 * Draws a row of fixed 48-unit boxes, one per slot, directly in a single LeafLayout, and routes
 * number keys and clicks to the HotbarState. After every composition a SideEffect gives the state
 * the current slots and callbacks. Through those callbacks a use starts the slot's cooldown and
 * then calls onUse. Drawing reads cooldowns live each frame, so their shading moves without
 * recomposition.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.input.PointerEventType
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.onKey
import dev.ixrotix.composegl.ui.modifier.onPointer
import dev.ixrotix.composegl.ui.modifier.width
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.widget.LocalTextOutline
import dev.ixrotix.composegl.ui.widget.rememberScaled

/**
 * A row of boxes, one per slot in [slots], fired through [state] by number key or click; a
 * slot's [Cooldown] starts as it is used, before [onUse]. Each box shows its icon, its label,
 * the charges left when limited, a locked look while not usable and the remaining part of a
 * running cooldown. [style] gives the box tint and the text.
 */
@Composable
fun Hotbar(
    state: HotbarState,
    slots: List<HotbarSlot>,
    onUse: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit = {},
    style: String = "hotbar",
) {
    val clocks = LocalClocks.current
    // The style, scaled face and outline are read in composition and captured by the draw lambda
    // below.
    val look = rememberStyle(style)
    val face = rememberScaled(look.textStyle)
    val outline = LocalTextOutline.current
    // SideEffect runs only after a composition is applied, so the state never holds the slots of
    // one that was dropped.
    SideEffect {
        state.slots = slots
        state.onSelect = onSelect
        // A slot without a cooldown skips straight to onUse.
        state.onUse = { slots[it].cooldown?.start(clocks); onUse(it) }
    }
    // The width fits n boxes with n - 1 gaps: two slots give 2 * 52 - 4 = 100.
    val m = modifier.width(slots.size * Step - Gap).height(Box)
        .onKey(state::onKey)
        .onPointer { e ->
            // The press is kept so its release comes here; the gap after a box counts as its own.
            if (e.type == PointerEventType.Release && hits(e.position)) state.use((toLocal(e.position).x / Step).toInt())
            // Every pointer event is consumed, the press included.
            true
        }
    // Drawing reads the slots and cooldowns as they are, so a running cooldown needs no recomposition.
    LeafLayout(m, "hotbar") { b ->
        slots.forEachIndexed { i, s ->
            val l = b.left + i * Step
            val t = b.top
            rect(Rect(l, t, l + Box, t + Box), look.tint)
            // Locked: the whole box drawn faint.
            val a = if (s.isUsable()) 1f else 0.35f
            val ink = look.textColour.scaleAlpha(a)
            // The art is missing: a square in a colour from the icon's name, so icons tell apart.
            s.icon?.let { rect(Rect(l + 14f, t + 4f, l + 34f, t + 24f), Colour(0xFF404040 or (it.hashCode().toLong() and 0xFFFFFF)).scaleAlpha(a)) }
            s.label?.let { text(it, l + 3f, t + 27f, face, ink, outline) }
            // Negative charges mean unlimited and are not shown; 0 is still drawn.
            if (s.charges >= 0) text("${s.charges}", l + 3f, t + 1f, face, ink, outline)
            val f = s.cooldown?.left() ?: 0f
            // The cooldown's remaining part shades the box from the top down.
            if (f > 0f) rect(Rect(l, t, l + Box, t + Box * f), Colour(0x99000000))
        }
    }
}

private const val Box = 48f
private const val Gap = 4f
/**
 * The distance between the left edges of neighbouring boxes: 52.
 */
private const val Step = Box + Gap
