/*
 * Memoises one Rect by its four edges, compared with ==, so any changed edge replaces the cached
 * rect.
 */
package dev.ixrotix.composegl.ui.draw

import dev.ixrotix.composegl.ui.geometry.Rect

/** Hands back the same [Rect] while its edges stay unchanged, so steady frames allocate nothing. */
class RectCache {
    private var rect: Rect? = null

    /** The rect with these edges, the cached one when they match it. */
    fun of(left: Float, top: Float, right: Float, bottom: Float): Rect {
        val r = rect
        // Only the last rect is kept; alternating between two sets of edges allocates on every
        // call.
        if (r != null && r.left == left && r.top == top && r.right == right && r.bottom == bottom) return r
        return Rect(left, top, right, bottom).also { rect = it }
    }
}
