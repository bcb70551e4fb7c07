package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.LayoutDirection
import dev.ixrotix.composegl.ui.layout.Measurable
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.layout.MeasureResult
import dev.ixrotix.composegl.ui.layout.MeasureScope

/**
 * Measures the child with unbounded height, reports it at `fraction·height`
 * and places the child at the top.
 */
internal class ShrinkPolicy(private val fraction: Float) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // With no child, the policy reports the smallest size the constraints allow.
        if (measurables.isEmpty()) {
            return layout(constraints.constrainWidth(0f), constraints.constrainHeight(0f)) {}
        }
        // Height is unbounded so the child reports its full natural height, which the fraction
        // then scales.
        val placeable = measurables[0].measure(
            constraints.copy(minHeight = 0f, maxHeight = Float.POSITIVE_INFINITY)
        )
        val width = constraints.constrainWidth(placeable.width)
        // Fraction is clamped to 0..1. A child 200 tall with fraction 0.25 reports 50 before
        // constraining, and the rest overflows below the top-placed child.
        val height = constraints.constrainHeight(placeable.height * fraction.coerceIn(0f, 1f))
        // Under a right-to-left layout the child is aligned to the right edge.
        val x = if (layoutDirection == LayoutDirection.Rtl) width - placeable.width else 0f
        return layout(width, height) { at(placeable, x, 0f) }
    }
}
