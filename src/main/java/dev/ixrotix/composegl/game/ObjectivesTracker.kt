/*
 * Renders declared quests as a column of animated rows. Each composition rebuilds the
 * declarations, matches them by key to remembered QuestRow objects, and keeps quests that vanished
 * in their place, flagged as leaving, until their collapse ends. Quest and Step wrap each row in
 * Collapse, which animates height and opacity on the ui clock and calls back to drop the row once
 * it reaches zero.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.*
import dev.ixrotix.composegl.ui.animation.*
import dev.ixrotix.composegl.ui.graphics.Colour
import dev.ixrotix.composegl.ui.layout.*
import dev.ixrotix.composegl.ui.modifier.*
import dev.ixrotix.composegl.ui.skin.styled
import dev.ixrotix.composegl.ui.widget.Text

/** Declares the tracked quests, in order. */
fun interface QuestScope {
    /** A quest and its steps; a repeated [key] keeps its first. */
    fun quest(key: Any, content: ObjectiveScope.() -> Unit)
}

/**
 * The objectives tracker: each quest's title over its steps, each a box, ticked when done, by its
 * text and progress. A step done ticks, then collapses unless [keepCompleted]; so do steps and
 * quests no longer declared. Styled by [style], ".title" and ".step".
 */
@Composable
fun Objectives(modifier: Modifier = Modifier, keepCompleted: Boolean = false, style: String = "objectives", content: QuestScope.() -> Unit) {
    val rows = remember { mutableStateListOf<QuestRow>() }
    // Rebuilt on every composition, so it holds only what the latest content call declared.
    val declared = LinkedHashMap<Any, QuestDeclaration>()
    QuestScope { key, steps -> declared.getOrPut(key) { QuestDeclarations(key).apply(steps).build() } }.content()
    val order = ArrayList<QuestRow>()
    // Reusing the remembered row by key keeps its animation and step state; a new key gets a fresh
    // row.
    for (d in declared.values) order += (rows.find { it.key == d.key } ?: QuestRow(d.key)).apply {
        title = d.title
        titleStyle = d.titleStyle
        // A quest declared again while it is collapsing is called back.
        leaving = false
        sync(d.steps, keepCompleted)
    }
    // As with steps, a quest left out leaves from its former index.
    for ((i, r) in rows.withIndex()) if (r.key !in declared) {
        r.leaving = true
        // Clamping keeps the index valid: with rows A, B, C and B dropped, order is A, C, and B
        // goes back in at index 1.
        order.add(i.coerceAtMost(order.size), r)
    }
    // Only a changed order writes to the state list, so a steady pass changes no state.
    if (order != rows) {
        rows.clear()
        rows.addAll(order)
    }
    Column(styled(modifier, style), Arrangement.spacedBy(8f)) {
        // key ties each Quest's remembered animation to its own quest, so reordering does not hand
        // that animation to another quest.
        for (r in rows) key(r.key) { Quest(r, rows, keepCompleted, style) }
    }
}

@Composable
private fun Quest(row: QuestRow, rows: MutableList<QuestRow>, keepCompleted: Boolean, style: String) =
    Collapse(row.entering, row.leaving, false, { rows.remove(row) }) {
        Column(verticalArrangement = Arrangement.spacedBy(2f)) {
            row.title?.let { Text(it, style = row.titleStyle ?: "$style.title") }
            for (s in row.steps) key(s.key) { Step(row, s, keepCompleted, style) }
        }
    }

@Composable
private fun Step(quest: QuestRow, step: StepRow, keepCompleted: Boolean, style: String) {
    step.ticked = step.done
    // Binds as leaving or (done and not keepCompleted).
    val goes = step.leaving || step.done && !keepCompleted
    Collapse(step.entering, goes, step.done, { if (step.leaving) quest.dropLeaving() else quest.retire(step) }) {
        Layout(Modifier, "step", {
            LeafLayout(Modifier.width(BoxSize).height(BoxSize), "tick") { rect(it, if (step.ticked) Ticked else Open) }
            val p = step.progress
            Text(if (p == null) step.text else "${step.text} ${p.current}/${p.total}", style = step.style ?: "$style.step")
        }, Beside)
    }
}

// [content] at a fraction of its height and opacity on Clock.ui: grown in from 0 when [entering];
// when it [goes], collapsed to 0, first showing a while when [done], and then [gone].
@Composable
private fun Collapse(entering: Boolean, goes: Boolean, done: Boolean, gone: () -> Unit, content: @Composable () -> Unit) {
    val clocks = LocalClocks.current
    // The starting size is read only on first composition; entering changing later has no effect
    // on this row's animation.
    val size = remember { Animatable(if (entering) 0f else 1f, FloatVectoriser, Clock.ui, clocks) }
    // Restarts when goes or done changes and cancels the previous run, so gone is called only by a
    // run that finishes shrinking.
    LaunchedEffect(goes, done) {
        if (goes && done) wait(clocks, Clock.ui, TickMillis)
        size.animateTo(if (goes) 0f else 1f, Tween(ShrinkMillis))
        if (goes) gone()
    }
    Layout(Modifier.alpha(size.value), "shrink", content, ShrinkPolicy(size.value))
}

// The box, then the text Indent from the left.
private val Beside = MeasurePolicy { (box, text), c ->
    val t = text.measure(c.copy(maxWidth = c.maxWidth - Indent))
    // Only the text's height counts; the box is drawn 4 down from the top.
    layout(Indent + t.width, t.height) {
        at(box.measure(c), 0f, 4f)
        at(t, Indent, 0f)
    }
}

private val Ticked = Colour(0xFF40C040)
private val Open = Colour(0x60FFFFFF)
private const val BoxSize = 10f
private const val Indent = 16f
/**
 * Length of each grow or collapse.
 */
private const val ShrinkMillis = 200
/**
 * Pause before a done step collapses, so its tick is seen.
 */
private const val TickMillis = 400
