/*
 * Float geometry in root coordinates: an offset, and a rect stored by its edges with width and
 * height derived from them. overlaps uses strict comparisons, so (0,0,10,10) and (10,0,20,10)
 * share an edge but do not overlap.
 */
package dev.ixrotix.composegl.ui.geometry

/** A point in root coordinates. */
data class Offset(val x: Float, val y: Float)

/** An axis-aligned rectangle; [right] and [bottom] are exclusive for [overlaps]. */
data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val topLeft: Offset get() = Offset(left, top)
    val width: Float get() = right - left
    val height: Float get() = bottom - top

    /** Whether the two share any area; rects that only touch do not overlap. */
    fun overlaps(other: Rect): Boolean =
        left < other.right && other.left < right && top < other.bottom && other.top < bottom
}
