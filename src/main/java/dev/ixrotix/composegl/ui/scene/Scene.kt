/*
 * Runs a composition on the caller's thread: a dispatcher that only queues and a
 * BroadcastFrameClock mean coroutine work and frames happen only inside frame. Each frame advances
 * the clocks, drains queued work, sends the frame, drains again, then measures the root at exactly
 * the screen size and settles its bounds. Input goes to the tree as last laid out, so state
 * changed by a handler shows only after the next frame.
 */
package dev.ixrotix.composegl.ui.scene

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.animation.Clocks
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.graphics.UiCanvas
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.PointerEvent
import dev.ixrotix.composegl.ui.input.PointerEventType
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.node.NodeApplier
import dev.ixrotix.composegl.ui.node.UiNode
import dev.ixrotix.composegl.ui.skin.LocalSkin
import dev.ixrotix.composegl.ui.skin.Skin
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Hosts [content] on a [width] by [height] screen. Each [frame] runs to its end on the calling
 * thread: clocks advance by its time, then effects, recomposition and layout run; [draw] paints
 * the tree. Input comes in through [key], [press] and [release].
 */
class Scene(val width: Float, val height: Float, skin: Skin = Skin(), content: @Composable () -> Unit) {
    /** The root of the laid-out tree. */
    val root = UiNode().apply { isRoot = true }

    /** The scene's clocks; [Clock.ui] and [Clock.world] run from the start. */
    val clocks = Clocks().apply { register(Clock.ui); register(Clock.world) }

    /**
     * Everything dispatched to the context waits here until settle runs it.
     */
    private val tasks = ArrayDeque<Runnable>()
    private val frames = BroadcastFrameClock()
    private val context = frames + object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) = tasks.addLast(block)
    }
    private val recomposer = Recomposer(context)
    /**
     * Total time sent to the frame clock; the init frame sends 0.
     */
    private var nanos = 0L
    private var pressed: UiNode? = null

    /**
     * launch only queues the recompose loop; the frame(0) at the end starts it and gives the tree
     * its first layout before the constructor returns.
     */
    init {
        CoroutineScope(context).launch { recomposer.runRecomposeAndApplyChanges() }
        Composition(NodeApplier(root), recomposer).setContent {
            CompositionLocalProvider(LocalClocks provides clocks, LocalSkin provides skin, content = content)
        }
        frame(0)
    }

    /** Runs one frame [millis] after the last. */
    fun frame(millis: Long = 16) {
        // 16 ms becomes 16_000_000 ns for both the clocks and the frame time.
        nanos += millis * 1_000_000
        clocks.advance(millis * 1_000_000)
        // The first settle lets pending work reach its frame wait, so sendFrame wakes it; the
        // second runs what the frame woke, including recomposition, before layout.
        settle()
        frames.sendFrame(nanos)
        settle()
        // Min equals max, so the root is always exactly the screen size.
        root.measure(Constraints(width, width, height, height))
        root.settle(0f, 0f)
    }

    // Runs queued coroutine work until state changes wake nothing more.
    private fun settle() {
        while (true) {
            // Pushes snapshot writes to their observers, which may queue more work; running tasks
            // may write state again, so the loop ends only when a pass queues nothing.
            Snapshot.sendApplyNotifications()
            if (tasks.isEmpty()) return
            while (tasks.isNotEmpty()) tasks.removeFirst().run()
        }
    }

    /** Paints the tree as the last frame laid it out. */
    fun draw(canvas: UiCanvas) = root.draw(canvas)

    /** Offers [event] to the focused node and its parents, then to every node in tree order; true once taken. */
    fun key(event: KeyEvent): Boolean =
        // A node removed from the tree keeps no focus.
        (generateSequence(root.focused) { it.parent }.takeIf { it.lastOrNull() === root }.orEmpty() + nodes(root))
            .distinct().any { it.key(event) }

    /**
     * Pre-order: a node comes before its children, the first child first.
     */
    private fun nodes(node: UiNode): Sequence<UiNode> = sequenceOf(node) + node.children.asSequence().flatMap(::nodes)

    /** A press at ([x], [y]): the topmost node under it that takes it keeps the press. */
    fun press(x: Float, y: Float) {
        val e = PointerEvent(PointerEventType.Press, Offset(x, y))
        // Null when no node under the point takes the press.
        pressed = under(e.position).firstOrNull { it.pointer(e) }
    }

    /** A release: to the nodes under it, topmost first, and if none takes it, to the pressed node. */
    fun release(x: Float, y: Float) {
        val e = PointerEvent(PointerEventType.Release, Offset(x, y))
        // Nodes under the point are tried topmost first until one takes it; only if none does is
        // the release offered to the pressed node, even after the pointer has moved off it. The
        // press is forgotten either way.
        if (under(e.position).none { it.pointer(e) }) pressed?.pointer(e)
        pressed = null
    }

    /**
     * No frame runs between the two, so the release reaches the tree as the press found it.
     */
    fun click(x: Float, y: Float) {
        press(x, y)
        release(x, y)
    }

    // Every node holding [p], topmost first: a node's children, the last drawn first, come before
    // it, so an overlay that takes no pointer passes the press on to what lies below.
    private fun under(p: Offset): List<UiNode> {
        val out = ArrayList<UiNode>()
        fun visit(n: UiNode) {
            // A missed node prunes its subtree: a child lying outside its parent's bounds cannot
            // be hit.
            if (!n.hits(p)) return
            for (k in n.children.asReversed()) visit(k)
            out += n
        }
        visit(root)
        return out
    }
}
