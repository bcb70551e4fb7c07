package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos

import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.Clocks
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.fillMaxSize
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.text.TextStyle
import dev.ixrotix.composegl.ui.widget.Fonts
import dev.ixrotix.composegl.ui.widget.LocalTextOutline
import dev.ixrotix.composegl.ui.widget.rememberFonts
import dev.ixrotix.composegl.ui.widget.rememberScaled

/** Create and remember a pool of floating combat numbers on [clock]. */
@Composable
fun rememberDamageNumbers(capacity: Int = 256, clock: Clock = Clock.world): DamageNumbers =
    remember(capacity, clock) { DamageNumbers(capacity, clock = clock) }

/**
 * Draw an active [numbers] pool through [projection]. `style` names the ordinary
 * popup and `${style}.critical` a critical hit. It registers the pool's clock itself.
 */
@Composable
fun DamageNumberLayer(
    numbers: DamageNumbers,
    modifier: Modifier = Modifier,
    projection: WorldProjection = WorldProjection.screen,
    style: String = "damage",
) {
    val scene = LocalClocks.current
    val fonts = rememberFonts()
    val ordinary = rememberStyle(style)
    val critical = rememberStyle("$style.critical")
    val clock = numbers.clock
    // Remembered so the clock is registered once per scene and clock, not on each recomposition.
    remember(scene, clock) { scene.register(clock) }
    val painter = remember(numbers, projection, fonts, ordinary, critical, scene, style) {
        NumberPainter(numbers, projection, fonts, scene)
    }
    // Pushed on every recomposition, so new styles reach the kept painter.
    painter.ordinary(rememberScaled(ordinary.textStyle), ordinary.textColour)
    painter.critical(rememberScaled(critical.textStyle), critical.textColour)
    painter.outline(LocalTextOutline.current)
    // Keying on whether any popup is live restarts the loop when an emptied pool refills; the loop
    // is cancelled once a recomposition sees it drained, so an idle pool waits on no frames. A
    // pool that drains and refills within one frame keeps its loop.
    val active = numbers.active > 0
    LaunchedEffect(numbers, active) {
        while (active) {
            // Suspend until the next frame, so expiry runs at most once per frame.
            withFrameNanos {}
            numbers.expire(scene.time(numbers.clock))
        }
    }
    LeafLayout(modifier.fillMaxSize(), name = "damage", draw = painter.draw)
}

// Where in a popup's life the fade begins.
private const val FadeFrom = 0.65f

// Slot marks in DamageNumbers.born: empty, and spawned but not yet stamped by expire.
private const val Free = Long.MIN_VALUE
private const val Unborn = Long.MAX_VALUE

/**
 * A pool of [capacity] floating combat numbers on [clock], each rising [rise] pixels over
 * [lifeMillis]. Slots are taken in turn, so a full pool reuses its oldest.
 */
class DamageNumbers(
    val capacity: Int = 256,
    val lifeMillis: Int = 900,
    val rise: Float = 32f,
    val clock: Clock = Clock.world,
) {
    internal val amounts = IntArray(capacity)
    internal val points = FloatArray(capacity * 3)
    internal val critical = BooleanArray(capacity)
    internal val born = LongArray(capacity) { Free }
    private var next = 0

    /** How many numbers are live. */
    var active by mutableIntStateOf(0)
        private set

    /** Pops [amount] up at the world point ([x], [y], [z]). */
    fun spawn(amount: Int, x: Float, y: Float, z: Float = 0f, critical: Boolean = false) {
        val i = next
        next = (next + 1) % capacity
        if (born[i] == Free) active++
        amounts[i] = amount
        points[3 * i] = x
        points[3 * i + 1] = y
        points[3 * i + 2] = z
        this.critical[i] = critical
        born[i] = Unborn
    }

    /** Frees the numbers whose life is over at [now], in clock nanoseconds, and stamps new ones with it. */
    fun expire(now: Long) {
        for (i in 0 until capacity) {
            if (born[i] == Unborn) born[i] = now
            else if (born[i] != Free && now - born[i] >= lifeMillis * 1_000_000L) {
                born[i] = Free
                active--
            }
        }
    }
}

// Draws each live number centred on its projected point, risen and faded by its age.
internal class NumberPainter(
    private val numbers: DamageNumbers,
    private val projection: WorldProjection,
    private val fonts: Fonts,
    private val clocks: Clocks,
) {
    private val faces = arrayOf(TextStyle(), TextStyle())
    private val colours = arrayOf(Colour.White, Colour.White)
    private var outline: Colour? = null
    private val at = FloatArray(3)

    fun ordinary(style: TextStyle, colour: Colour) {
        faces[0] = style
        colours[0] = colour
    }

    fun critical(style: TextStyle, colour: Colour) {
        faces[1] = style
        colours[1] = colour
    }

    fun outline(colour: Colour?) {
        outline = colour
    }

    val draw: UiCanvas.(Rect) -> Unit = {
        val now = clocks.time(numbers.clock)
        for (i in 0 until numbers.capacity) {
            val born = numbers.born[i]
            if (born == Free) continue
            projection.project(numbers.points[3 * i], numbers.points[3 * i + 1], numbers.points[3 * i + 2], at)
            if (at[2] < 0f) continue
            val life = if (born == Unborn) 0f else ((now - born) / 1e6f / numbers.lifeMillis).coerceIn(0f, 1f)
            // Opaque until FadeFrom of its life, then linear to nothing: at 0.825 it is half faded.
            val alpha = if (life < FadeFrom) 1f else (1f - life) / (1f - FadeFrom)
            val kind = if (numbers.critical[i]) 1 else 0
            val face = faces[kind]
            val text = numbers.amounts[i].toString()
            val x = at[0] - fonts.width(text, face) / 2f
            val y = at[1] - fonts.lineHeight(face) / 2f - numbers.rise * life
            text(text, x, y, face, colours[kind].scaleAlpha(alpha), outline?.scaleAlpha(alpha))
        }
    }
}
