package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.IntrinsicMeasurable
import dev.ixrotix.composegl.ui.layout.LayoutDirection
import dev.ixrotix.composegl.ui.layout.Measurable
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.layout.MeasureResult
import dev.ixrotix.composegl.ui.layout.MeasureScope
import kotlin.math.max
import kotlin.math.min

/**
 * Places the card next to its target. With an [anchor] the card is centred
 * below it, flipped above when there's no room below. With a [pointer] it
 * goes beside the pointer, flipped to the other side when it would run
 * off-screen and above when there's no room below. Without either it is
 * centred. [gap] separates the card from the target. Under right-to-left
 * layout directions the pointer placement is mirrored horizontally. The
 * final position is clamped to the available area.
 */
internal class ItemCardPlacement(
    private val anchor: Rect?,
    private val pointer: Offset?,
    private val gap: Float,
    private val input: ItemCardInput,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Unbounded maxima fall back to the minimum size.
        val screenW = if (constraints.maxWidth.isFinite()) constraints.maxWidth else constraints.minWidth
        val screenH = if (constraints.maxHeight.isFinite()) constraints.maxHeight else constraints.minHeight
        // With no child the policy still takes the whole area and places nothing.
        if (measurables.isEmpty()) return layout(screenW, screenH, 0)

        val placeables = placeables(1)
        val card = measurables[0].measure(Constraints.atMost(screenW, screenH))
        placeables[0] = card
        val rtl = layoutDirection == LayoutDirection.Rtl
        // The anchor is mapped into the input's layer so it shares the card's coordinate space.
        val target = anchor?.inLayer()
        val x: Float
        val y: Float
        if (target != null) {
            val below = target.bottom + gap
            // Flipping above can give a negative y; the final clamp pulls it back to 0.
            y = if (below + card.height <= screenH) below else target.top - gap - card.height
            // Centred on the anchor, e.g. left 100, right 200, card width 60 gives x = 150 - 30 =
            // 120.
            x = (target.left + target.right) / 2f - card.width / 2f
        } else if (pointer != null) {
            // Mirrored preference under RTL so the card still opens toward
            // the free side of the screen near the pointer.
            val spaceForward = if (rtl) pointer.x - gap - card.width >= 0f
                               else pointer.x + gap + card.width <= screenW
            x = when {
                spaceForward -> if (rtl) pointer.x - gap - card.width else pointer.x + gap
                // Neither preferred side fits, so the card goes on the opposite side and the clamp
                // trims any overflow.
                rtl -> pointer.x + gap
                else -> pointer.x - gap - card.width
            }
            val below = pointer.y + gap
            y = if (below + card.height <= screenH) below else pointer.y - gap - card.height
        } else {
            x = (screenW - card.width) / 2f
            y = (screenH - card.height) / 2f
        }
        val placements = placements(1)
        // coerceIn throws when the range is empty, so the upper bound is kept at least 0; a card
        // 320 wide on a 300 screen gets x = 0.
        placements[0] = x.coerceIn(0f, (screenW - card.width).coerceAtLeast(0f))
        placements[1] = y.coerceIn(0f, (screenH - card.height).coerceAtLeast(0f))
        return layout(screenW, screenH, 1)
    }

    /**
     * The anchor rect in the coordinate space of the input's layer. Without
     * a layer the rect passes through unchanged.
     */
    private fun Rect.inLayer(): Rect {
        val layer = input.layer ?: return this
        // Opposite corners are mapped and then re-sorted by min/max, so a transform that flips an
        // axis still yields a well-formed rect.
        val a = layer.toLocal(topLeft)
        val b = layer.toLocal(Offset(right, bottom))
        return Rect(
            min(a.x, b.x),
            min(a.y, b.y),
            max(a.x, b.x),
            max(a.y, b.y),
        )
    }

    /**
     * All intrinsic sizes report 0.
     */
    override fun MeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Float): Float = 0f
    override fun MeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Float): Float = 0f
    override fun MeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Float): Float = 0f
    override fun MeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Float): Float = 0f
}
