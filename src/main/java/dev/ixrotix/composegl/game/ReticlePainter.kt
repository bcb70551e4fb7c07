/*
 * Draws a crosshair centred in the given bounds: four arms of width thickness that start gap from
 * the centre, an optional square dot, and four diagonal strokes while markerAlpha is positive. The
 * arms and the dot go through rect, with one RectCache each. Each stroke becomes a quad filled by
 * fan, and every stroke reuses the quad buffer.
 */
package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.draw.RectCache
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas

import kotlin.math.sqrt

/** Draws a crosshair: four arms around a gap, a centre dot and a fading hit marker. */
internal class ReticlePainter(
    private val arms: Colour,
    private val marker: Colour,
    private val gap: Float,
    private val arm: Float,
    private val thickness: Float,
    private val dot: Float,
    private val markerAlpha: Float,
) {
    private val quad = FloatArray(8)
    private val rects = Array(5) { RectCache() }

    val draw: UiCanvas.(Rect) -> Unit = { bounds ->
        val cx = (bounds.left + bounds.right) / 2f
        val cy = (bounds.top + bounds.bottom) / 2f
        val half = thickness / 2f
        if (arm > 0f && thickness > 0f) {
            // Each arm runs arm beyond the gap. For example, gap 4 and arm 6 put the top arm from
            // cy−10 to cy−4.
            rect(rects[0].of(cx - half, cy - gap - arm, cx + half, cy - gap), arms)
            rect(rects[1].of(cx - half, cy + gap, cx + half, cy + gap + arm), arms)
            rect(rects[2].of(cx - gap - arm, cy - half, cx - gap, cy + half), arms)
            rect(rects[3].of(cx + gap, cy - half, cx + gap + arm, cy + half), arms)
        }
        if (dot > 0f) {
            rect(rects[4].of(cx - dot / 2f, cy - dot / 2f, cx + dot / 2f, cy + dot / 2f), arms)
        }
        if (markerAlpha > 0f) drawMarker(this, cx, cy)
    }

    private fun drawMarker(canvas: UiCanvas, cx: Float, cy: Float) {
        // A lower alpha pushes the strokes outward. At alpha 1 they run 7 to 14 from the centre on
        // each axis, and at alpha 0.5 they run 9.5 to 16.5.
        val out = 7f + (1f - markerAlpha) * 5f      // starts open and closes
        val far = out + 7f
        val colour = marker.scaleAlpha(markerAlpha)
        stroke(canvas, cx - out, cy - out, cx - far, cy - far, colour)
        stroke(canvas, cx + out, cy - out, cx + far, cy - far, colour)
        stroke(canvas, cx - out, cy + out, cx - far, cy + far, colour)
        stroke(canvas, cx + out, cy + out, cx + far, cy + far, colour)
    }

    /** One line as a quad [thickness] wide, drawn through [UiCanvas.fan]. */
    private fun stroke(canvas: UiCanvas, x1: Float, y1: Float, x2: Float, y2: Float, colour: Colour) {
        val dx = x2 - x1
        val dy = y2 - y1
        val length = sqrt(dx * dx + dy * dy)
        // A zero-length stroke has no direction, and the lines below would divide by zero.
        if (length <= 0f) return
        // This is the normal scaled to half the thickness. For dx 3, dy 4 and thickness 2 it is
        // (−0.8, 0.6).
        val nx = -dy / length * thickness / 2f
        val ny = dx / length * thickness / 2f
        // The corners go in order around the quad, so the fan covers it.
        quad[0] = x1 + nx; quad[1] = y1 + ny
        quad[2] = x1 - nx; quad[3] = y1 - ny
        quad[4] = x2 - nx; quad[5] = y2 - ny
        quad[6] = x2 + nx; quad[7] = y2 + ny
        canvas.fan(quad, colour)
    }
}
