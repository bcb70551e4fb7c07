// Stand-in renderer: composegl draws through GL, which is not rebuilt here. This UiCanvas paints
// into a BufferedImage with Java2D so that a frame can be saved as a PNG and looked at.
package dev.ixrotix.composegl.stubs

import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.text.TextStyle
import dev.ixrotix.composegl.ui.widget.Fonts
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Paints into a [width] by [height] image. */
class ImageCanvas(width: Int, height: Int) : UiCanvas {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    private val g = image.createGraphics().apply {
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
    }
    private val fonts = Fonts()

    private fun paint(colour: Colour) {
        g.color = Color(colour.argb.toInt(), true)
    }

    override fun rect(rect: Rect, colour: Colour) {
        paint(colour)
        g.fill(Rectangle2D.Float(rect.left, rect.top, rect.width, rect.height))
    }

    override fun fan(points: FloatArray, colour: Colour) {
        val path = Path2D.Float()
        path.moveTo(points[0], points[1])
        for (i in 2 until points.size step 2) path.lineTo(points[i], points[i + 1])
        path.closePath()
        paint(colour)
        g.fill(path)
    }

    override fun line(from: Offset, to: Offset, width: Float, colour: Colour) {
        paint(colour)
        g.stroke = BasicStroke(width)
        g.draw(Line2D.Float(from.x, from.y, to.x, to.y))
    }

    override fun text(text: String, x: Float, y: Float, style: TextStyle, colour: Colour, outline: Colour?) {
        g.font = fonts.font(style)
        val baseline = y + fonts.ascent(style)
        if (outline != null) {
            paint(outline)
            for ((dx, dy) in listOf(-1f to 0f, 1f to 0f, 0f to -1f, 0f to 1f)) g.drawString(text, x + dx, baseline + dy)
        }
        paint(colour)
        g.drawString(text, x, baseline)
    }

    fun save(file: File): File = file.also { ImageIO.write(image, "png", it) }
}
