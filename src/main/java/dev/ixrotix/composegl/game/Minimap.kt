package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.skin.LocalSkin
import dev.ixrotix.composegl.ui.skin.Skin
import dev.ixrotix.composegl.ui.skin.Style
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.widget.Fonts
import dev.ixrotix.composegl.ui.widget.LocalTextOutline
import dev.ixrotix.composegl.ui.widget.rememberFonts
import dev.ixrotix.composegl.ui.widget.rememberScaled

/**
 * Top-down radar minimap: a panel with a compass, a player arrow, and markers projected onto the
 * scope.
 *
 * [heading] is the player's heading and drives the player arrow. The map can spin to lock "up" to
 * it ([rotate]) or stay north-locked ([rotate] off). [markers] are the positions to plot within
 * [range] distance units. [compass] is the compass label text, styled from `"$style.compass"`.
 *
 * [live] keeps the canvas re-binding every frame so markers track a moving [heading] and
 * [markers]; without it the frame is only re-bound when its inputs change. [content] is an escape
 * hatch for drawing extra map detail in scope space with [UiCanvas].
 */
@Composable
fun MinimapFrame(
    modifier: Modifier = Modifier,
    heading: Float = 0f,
    rotate: Boolean = false,
    markers: List<MinimapMarker> = emptyList(),
    range: Float = 100f,
    compass: String? = "N",
    live: Boolean = true,
    style: String? = "minimap",
    content: (UiCanvas.(scope: Rect) -> Unit)? = null,
) {
    val fonts = rememberFonts()
    val skin = LocalSkin.current
    val frame = rememberStyle(style)
    val rawStyle = rememberStyle("$style.compass")
    val compassFace = rememberScaled(rawStyle.textStyle)
    val compassStyle = remember(rawStyle, compassFace) {
        // Reuse rawStyle when scaling returned the same text style, so the painter key below keeps
        // its identity and the painter is not rebuilt.
        if (compassFace === rawStyle.textStyle) rawStyle else rawStyle.copy(textStyle = compassFace)
    }
    val outline = LocalTextOutline.current
    // The marker style name is derived from style, so style is a key here even though frame
    // already depends on it.
    val painter = remember(fonts, skin, frame, compassStyle, compass, style, outline) {
        MinimapPainter(fonts, skin, frame, compassStyle, compass, "$style.marker", outline)
    }
    // `live` advances the tick every frame (markers track a moving heading/markers); off, the tick
    // never advances so the frame is only re-bound when its inputs change.
    var tick by remember { mutableStateOf(0) }
    LaunchedEffect(live) {
        // Advances once per frame until cancelled. A change of live relaunches the effect; with
        // live false the loop never starts, so tick holds its last value.
        while (live) { withFrameNanos {}; tick++ }
    }
    // Re-bind when the draw inputs change so the drawn frame never reads stale params (the painter
    // persists across frames and so cannot read them itself).
    // `tick` forces a fresh binding on a live frame.
    val draw = remember(painter, heading, rotate, markers, range, content, tick) {
        // Keys compare by equality, so a markers list mutated in place is only picked up through a
        // tick.
        painter.drawWith(heading, rotate, markers, range, content)
    }
    LeafLayout(modifier, "minimap", draw = draw)
}

/**
 * Inclusive on all four edges, so a point exactly on the border counts as inside.
 */
private fun Rect.contains(x: Float, y: Float): Boolean =
    x >= left && x <= right && y >= top && y <= bottom

/** A point to plot, [x] east and [y] south of the player in world units, coloured by [style]. */
data class MinimapMarker(val x: Float, val y: Float, val style: String? = null)

// Paints the panel in the frame's tint; the scope inside its padding holds [content], the markers
// (each the text colour of its style), the player arrow and the compass label.
internal class MinimapPainter(
    private val fonts: Fonts,
    private val skin: Skin,
    private val frame: Style,
    private val compassStyle: Style,
    private val compass: String?,
    private val markerStyle: String,
    private val outline: Colour?,
) {
    fun drawWith(
        heading: Float,
        rotate: Boolean,
        markers: List<MinimapMarker>,
        range: Float,
        content: (UiCanvas.(scope: Rect) -> Unit)?,
    ): UiCanvas.(Rect) -> Unit = { bounds ->
        rect(bounds, frame.tint)
        val pad = frame.padding
        val scope = Rect(bounds.left + pad, bounds.top + pad, bounds.right - pad, bounds.bottom - pad)
        val cx = (scope.left + scope.right) / 2f
        val cy = (scope.top + scope.bottom) / 2f
        val radius = min(scope.width, scope.height) / 2f
        val a = Math.toRadians(heading.toDouble())
        val s = sin(a).toFloat()
        val c = cos(a).toFloat()
        content?.invoke(this, scope)
        for (m in markers) {
            if (m.x * m.x + m.y * m.y > range * range) continue
            // Turned so the heading points up: facing east (90), a marker east of the player
            // shows straight above it.
            val x = if (rotate) m.x * c + m.y * s else m.x
            val y = if (rotate) m.y * c - m.x * s else m.y
            val px = cx + x * radius / range
            val py = cy + y * radius / range
            if (scope.contains(px, py)) rect(Rect(px - 3f, py - 3f, px + 3f, py + 3f), skin[m.style ?: markerStyle].textColour)
        }
        // The arrow points along the heading, or up when the map turns instead.
        val fx = if (rotate) 0f else s
        val fy = if (rotate) -1f else -c
        fan(floatArrayOf(
            cx + fx * 8f, cy + fy * 8f,
            cx - fx * 5f - fy * 5f, cy - fy * 5f + fx * 5f,
            cx - fx * 2f, cy - fy * 2f,
            cx - fx * 5f + fy * 5f, cy - fy * 5f - fx * 5f,
        ), frame.textColour)
        if (compass != null) {
            val face = compassStyle.textStyle
            val h = fonts.lineHeight(face)
            // North sits at the top, or where north lies from the heading when the map turns.
            val nx = cx - (if (rotate) s else 0f) * (radius - h / 2f)
            val ny = cy - (if (rotate) c else 1f) * (radius - h / 2f)
            text(compass, nx - fonts.width(compass, face) / 2f, ny - h / 2f, face, compassStyle.textColour, outline)
        }
    }
}
