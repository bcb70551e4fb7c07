/*
 * Colour packs alpha into bits 24 to 31 of a Long, and the canvas interface takes root-space
 * coordinates. FadedCanvas wraps another canvas and scales every colour's alpha before forwarding,
 * so fades nest: 0.5 inside 0.5 draws at 0.25.
 */
package dev.ixrotix.composegl.ui.graphics

import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.text.TextStyle
import kotlin.math.roundToLong

/** A colour as 0xAARRGGBB. */
@JvmInline
value class Colour(val argb: Long) {
    /** Alpha in 0..1. */
    val alpha: Float get() = ((argb shr 24) and 0xFF) / 255f

    /** This colour with its alpha multiplied by [factor]: 0xFF at 0.5 gives 0x80. */
    fun scaleAlpha(factor: Float): Colour =
        Colour((argb and 0xFFFFFF) or ((alpha * factor.coerceIn(0f, 1f) * 255f).roundToLong() shl 24))

    companion object {
        val White = Colour(0xFFFFFFFF)
        val Clear = Colour(0)
    }
}

/** The drawing surface a renderer gives the scene; all coordinates are in root space. */
interface UiCanvas {
    fun rect(rect: Rect, colour: Colour)

    /** A convex polygon from x,y pairs, filled as a triangle fan. */
    fun fan(points: FloatArray, colour: Colour)

    fun line(from: Offset, to: Offset, width: Float, colour: Colour)

    /** One line of text whose top-left is ([x], [y]), ringed by [outline] when given. */
    fun text(text: String, x: Float, y: Float, style: TextStyle, colour: Colour, outline: Colour? = null)
}

/** Draws through [base] with every colour's alpha scaled by [alpha]. */
internal class FadedCanvas(private val base: UiCanvas, private val alpha: Float) : UiCanvas {
    /**
     * A colour of alpha 0x80 drawn at 0.5 reaches the base canvas with 0x40; factors outside 0..1
     * are clamped, so fading never raises alpha.
     */
    override fun rect(rect: Rect, colour: Colour) = base.rect(rect, colour.scaleAlpha(alpha))
    override fun fan(points: FloatArray, colour: Colour) = base.fan(points, colour.scaleAlpha(alpha))
    override fun line(from: Offset, to: Offset, width: Float, colour: Colour) =
        base.line(from, to, width, colour.scaleAlpha(alpha))
    /**
     * The outline is faded with the fill; a null outline stays null.
     */
    override fun text(text: String, x: Float, y: Float, style: TextStyle, colour: Colour, outline: Colour?) =
        base.text(text, x, y, style, colour.scaleAlpha(alpha), outline?.scaleAlpha(alpha))
}
