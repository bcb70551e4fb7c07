/*
 * Builds an item card. The content DSL is collected into rows by Description, and when comparison
 * applies the other item's rows are collected too. Each stat row then gets a mark from
 * ItemMarks.of. ItemCardInput turns the compare key into held and toggled state, and reading that
 * state in composition recomposes the card. The rows are stacked in a styled column and placed by
 * ItemCardPlacement near the anchor or pointer.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.geometry.Offset
import dev.ixrotix.composegl.ui.geometry.Rect
import dev.ixrotix.composegl.ui.input.KeyEvent
import dev.ixrotix.composegl.ui.input.KeyEventType
import dev.ixrotix.composegl.ui.layout.Column
import dev.ixrotix.composegl.ui.layout.Layout
import dev.ixrotix.composegl.ui.layout.LeafLayout
import dev.ixrotix.composegl.ui.modifier.Modifier
import dev.ixrotix.composegl.ui.modifier.height
import dev.ixrotix.composegl.ui.modifier.onKey
import dev.ixrotix.composegl.ui.modifier.onPlaced
import dev.ixrotix.composegl.ui.node.UiNode
import dev.ixrotix.composegl.ui.skin.rememberStyle
import dev.ixrotix.composegl.ui.skin.styled
import dev.ixrotix.composegl.ui.widget.Text

/** What an item card reads from input: the [layer] it is placed in and the state of [compareKey]. */
class ItemCardInput(private val compareKey: String = "Shift") {
    /** The node whose space the card is placed in; null when that is the root's. */
    var layer: UiNode? = null

    /** Whether the compare key is down, for [ItemCompare.Held]. */
    var held by mutableStateOf(false)
        /**
         * Set only by onKey, so it follows the last compare-key event.
         */
        private set

    /** Flipped by each press of the compare key, for [ItemCompare.Toggled]. */
    var toggled by mutableStateOf(false)
        private set

    /** Takes the compare key's events; a repeat flips nothing, so a held key toggles once. */
    fun onKey(event: KeyEvent): Boolean {
        // Other keys return false and reach other handlers.
        if (event.key != compareKey) return false
        // A down event, repeats included, keeps held true; any other type clears it.
        held = event.type == KeyEventType.Down
        if (held && !event.repeat) toggled = !toggled
        return true
    }
}

/** A stat as written: whole numbers bare, others to two decimals at most; 2.50 shows "2.5". */
val plainNumber: (Float) -> String = { v ->
    if (v == v.toLong().toFloat()) v.toLong().toString() else "%.2f".format(v).trimEnd('0')
}

/**
 * A card describing an item through [content], placed by [ItemCardPlacement] 8 from [anchor] or
 * [pointer]. Given [other], each stat row ends in a [marks] glyph against the other's stat of its
 * label when [compare] says; the card takes the compare key for [input]. Theme via `itemcard.*`:
 * `title`, `subtitle`, `stat`, `line`, `text`, `flavour`, `separator` (its text colour).
 */
@Composable
fun ItemCard(
    modifier: Modifier = Modifier,
    anchor: Rect? = null,
    pointer: Offset? = null,
    input: ItemCardInput = remember { ItemCardInput() },
    other: (ItemCardScope.() -> Unit)? = null,
    compare: ItemCompare = ItemCompare.Held,
    marks: ItemMarks = ItemMarks.Arrows,
    style: String = "itemcard",
    content: ItemCardScope.() -> Unit,
) {
    // The rows are rebuilt from content on every composition.
    val rows = Description().apply(content).rows
    // Reading held or toggled here recomposes the card when the key changes.
    val shown = when (compare) {
        ItemCompare.Always -> true
        ItemCompare.Held -> input.held
        ItemCompare.Toggled -> input.toggled
        ItemCompare.Never -> false
    }
    // The other item is described only when comparing; a null list means no marks.
    val against = if (shown) other?.let { Description().apply(it).rows } else null
    val rule = rememberStyle("$style.separator").textColour
    // Remembered per anchor, pointer and input, with the 8-unit gap from the anchor.
    val placement = remember(anchor, pointer, input) { ItemCardPlacement(anchor, pointer, 8f, input) }
    // The card's onKey feeds the compare key to input.
    Layout(modifier.onKey(input::onKey), "itemcard", {
        Column(styled(Modifier, style)) {
            for (r in rows) if (r.kind == "separator") {
                // The rule spans the card: its right edge sits as far in from the card's as its left.
                val right = remember { FloatArray(1) }
                val m = Modifier.height(1f).onPlaced { n ->
                    n.parent?.boundsInRoot?.let { right[0] = it.right - (n.boundsInRoot.left - it.left) }
                }
                LeafLayout(m, "separator") { b -> rect(b.copy(right = right[0]), rule) }
            } else {
                // Only stat rows with a matching label get a mark.
                val mark = against?.let { marks.of(r, it) }
                // Each row's style is its kind under the base, such as "itemcard.stat".
                Text(if (mark == null) r.text else "${r.text} $mark", style = "$style.${r.kind}")
            }
        }
    }, placement)
}

/**
 * label, value and higher matter only for stat rows.
 */
private class Row(val kind: String, val text: String, val label: String = "", val value: Float = 0f, val higher: Boolean = true)

/**
 * Collects rows in call order.
 */
private class Description : ItemCardScope {
    val rows = ArrayList<Row>()
    override fun title(text: String) { rows += Row("title", text) }
    override fun subtitle(text: String) { rows += Row("subtitle", text) }
    /**
     * The row's text is "label: formatted value": with plainNumber, 2.5 gives "Speed: 2.5".
     */
    override fun stat(label: String, value: Float, higherIsBetter: Boolean, format: (Float) -> String) {
        rows += Row("stat", "$label: ${format(value)}", label, value, higherIsBetter)
    }
    /**
     * An Int stat is compared as a float: 12 becomes 12.0.
     */
    override fun stat(label: String, value: Int, higherIsBetter: Boolean) = stat(label, value.toFloat(), higherIsBetter)
    override fun line(label: String, value: String) { rows += Row("line", "$label: $value") }
    override fun text(text: String) { rows += Row("text", text) }
    override fun flavour(text: String) { rows += Row("flavour", text) }
    override fun separator() { rows += Row("separator", "") }
}

// A stat against the other's of its label: 12 against 10 is better, or worse when lower is better;
// one the other lacks gets no mark.
private fun ItemMarks.of(row: Row, other: List<Row>): String? {
    // The first matching stat in other is used; a non-stat row always gets null.
    val o = other.firstOrNull { it.kind == "stat" && row.kind == "stat" && it.label == row.label } ?: return null
    // Lower is better for Weight 8 against 10: (8 > 10) == false holds, so the mark is better.
    return when {
        row.value == o.value -> same
        (row.value > o.value) == row.higher -> better
        else -> worse
    }
}
