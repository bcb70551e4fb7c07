/*
 * Renders a chat over a ChatState. While closed it shows only the recent lines, each fading out on
 * its own timer. While open it shows tabs, the full log and an input field whose keys drive the
 * state. Every recent message gets a keyed Animatable and a keyed effect: the effect waits the
 * state's idle time, fades the line and then retires the message. Line draws one message, and Row
 * is the left-to-right measure policy shared by the tab strip and each line.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import dev.ixrotix.composegl.ui.animation.Animatable
import dev.ixrotix.composegl.ui.animation.FloatVectoriser
import dev.ixrotix.composegl.ui.animation.LocalClocks
import dev.ixrotix.composegl.ui.animation.Tween
import dev.ixrotix.composegl.ui.animation.wait
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.layout.Arrangement
import dev.ixrotix.composegl.ui.layout.Column
import dev.ixrotix.composegl.ui.layout.Constraints
import dev.ixrotix.composegl.ui.layout.Layout
import dev.ixrotix.composegl.ui.layout.MeasurePolicy
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.alpha
import dev.ixrotix.composegl.ui.modifier.clickable
import dev.ixrotix.composegl.ui.modifier.onKey
import dev.ixrotix.composegl.ui.modifier.onPlaced
import dev.ixrotix.composegl.ui.modifier.tag
import dev.ixrotix.composegl.ui.skin.styled
import dev.ixrotix.composegl.ui.widget.Text
import dev.ixrotix.composegl.ui.widget.TextField

/**
 * The chat panel over [state]: closed, the live lines fading out once idle; open, a tab per
 * channel, the log and the input, where Enter sends through [onSend], Escape closes and Up and
 * Down walk the sent lines. Styles: [style] and its `.tab`, `.tab.current`, `.name`, `.line`
 * (or the message's own) and `.input`.
 */
@Composable
fun Chat(
    state: ChatState,
    onSend: (ChatChannel, String) -> Unit,
    modifier: Modifier = Modifier,
    channels: List<ChatChannel> = listOf(ChatChannel.say),
    style: String = "chat",
) {
    // These clocks time both the line fades and the idle waits.
    val clocks = LocalClocks.current
    // Both values are remembered per state object, so they survive recomposition and are rebuilt
    // only when a different state is passed.
    val focus = remember(state) { InputFocus() }
    val onInput = remember(state) { ChatOnInput(state) }
    // Keyed on isOpen, so the effect restarts on each open and each close. On a close it only
    // waits one frame.
    LaunchedEffect(state, state.isOpen) {
        // The input is first placed in the opening frame.
        withFrameNanos {}
        if (state.isOpen) focus.take()
    }
    Column(modifier.tag(ChatTags.Root)) {
        // key(m) ties each line's Animatable and effect to its message. When older messages leave
        // recent, the remaining lines keep their own fade progress.
        for (m in state.recent) key(m) {
            // A line starts fully shown at alpha 1.
            val shown = remember { Animatable(1f, FloatVectoriser, state.clock, clocks) }
            // Lines age while the panel is open too.
            LaunchedEffect(m) {
                // The clock is registered so that it advances; otherwise the wait would not end.
                clocks.register(state.clock)
                wait(clocks, state.clock, state.idleMillis)
                shown.animateTo(0f, Tween(state.fadeMillis))
                // After the fade, the message is retired from recent. If it leaves recent earlier,
                // its keyed effect is cancelled with it.
                retireIdle(state, m)
            }
            // The effect keeps running while the panel is open, so a line that aged out meanwhile
            // does not come back on close.
            if (!state.isOpen) Line(m, style, Modifier.alpha(shown.value))
        }
        // The panel takes the base style and stacks the tab strip, log and input 4 apart.
        if (state.isOpen) Column(styled(Modifier.tag(ChatTags.Panel), style), Arrangement.spacedBy(4f)) {
            Layout(content = {
                for (c in channels) {
                    // Clicking a tab sets state.channel, which recomposes the strip with the new
                    // current tab.
                    val s = if (c == state.channel) "$style.tab.current" else "$style.tab"
                    Text(c.label, styled(Modifier.tag(ChatTags.tab(c.id)), s).clickable { state.channel = c }, s)
                }
            }, measure = Row)
            // The log shows every message at full alpha, not just the recent ones.
            Column(Modifier.tag(ChatTags.Log)) { for (m in state.messages) Line(m, style, Modifier) }
            // onPlaced hands the field's node to the focus, so focus.take in the effect above can
            // find it.
            TextField(state.draft, onInput, Modifier.tag(ChatTags.Input).onPlaced(focus.placed).onKey { e ->
                if (e.type != KeyEventType.Down) return@onKey false
                when (e.key) {
                    // A bare "/id" only switches channel and leaves the panel open.
                    "Enter" -> if (!state.send(channels, onSend)) state.close()
                    "Escape" -> state.close()
                    "Up" -> state.earlier()
                    "Down" -> state.later()
                    else -> return@onKey false
                }
                // The four handled keys report the event as consumed.
                true
            }, "$style.input")
        }
    }
}

// A message: its sender's name, then its text coloured by its runs.
@Composable
private fun Line(m: ChatMessage, style: String, modifier: Modifier) = Layout(modifier, "line", {
    // The name is drawn only for a message with a sender.
    m.from?.let { Text(it, Modifier.tag(ChatTags.name(it)), "$style.name") }
    // The message's own style, when set, replaces "$style.line"; its runs colour parts of the
    // text.
    Text(m.text, Modifier.tag(ChatTags.said(m.text)), m.style ?: "$style.line", spans = m.runs)
}, Row)

// Children left to right, 6 apart, each in the width left.
private val Row = MeasurePolicy { kids, c ->
    var x = 0f
    // Each child is measured in the width left after those before it and their 6-unit gaps,
    // floored at 0. With 100 available and a first child 60 wide, x becomes 66 and the second gets
    // 34.
    val placed = kids.map { k -> k.measure(Constraints(maxWidth = maxOf(0f, c.maxWidth - x))).also { x += it.width + 6f } }
    // The trailing gap is dropped from the width: children 40 and 30 wide give x = 82 and a width
    // of 76. The height is that of the tallest child, or 0 with none.
    layout(c.constrainWidth(x - 6f), c.constrainHeight(placed.maxOfOrNull { it.height } ?: 0f)) {
        // x restarts so that placement repeats the offsets used in measuring.
        x = 0f
        for (p in placed) at(p, x, 0f).also { x += p.width + 6f }
    }
}
