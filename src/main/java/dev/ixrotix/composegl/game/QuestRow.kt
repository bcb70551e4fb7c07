package dev.ixrotix.composegl.game

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Snapshot-observed state for one quest and its steps.
 */
@Stable
internal class QuestRow(val key: Any) {
    var title: String? by mutableStateOf(null)
    var titleStyle: String? by mutableStateOf(null)

    // True while the row is leaving.
    var leaving by mutableStateOf(false)

    // Steps are reconciled in place, not rebuilt. See [sync].
    val steps = mutableStateListOf<StepRow>()

    // [retired] keeps steps that were dropped while done from being respawned by a later
    // [sync] as long as they stay declared done.
    var entering: Boolean = true
    var announced: Boolean = false
    private val retired = HashSet<Any>()
    private var started = false

    fun sync(declared: List<StepDeclaration>, keepCompleted: Boolean) {
        val live = HashSet<Any>(declared.size)
        val order = ArrayList<StepRow>(declared.size + steps.size)
        for (decl in declared) {
            // A repeated key keeps only its first declaration.
            if (!live.add(decl.key)) continue
            if (decl.done && decl.key in retired) continue
            // Once cleared, a later done declaration updates the row instead of being skipped.
            if (!decl.done) retired.remove(decl.key)  // reappeared; undone stands on its own
            var row = steps.find { it.key == decl.key }
            if (row == null) {
                val created = StepRow(decl.key)
                // A new row starts in its declared phase and animates in only after the first
                // [sync]. A step already done without keepCompleted is retired instead of spawned.
                if (decl.done && !keepCompleted) { retired.add(decl.key); continue }
                created.ticked = decl.done
                created.entering = started
                row = created
            }
            row.leaving = false
            row.text = decl.text
            row.progress = decl.progress
            row.style = decl.style
            row.done = decl.done
            order.add(row)
        }
        // A row left out of [declared] is marked leaving and kept at its former index, clamped
        // to the size of the new list.
        for ((index, row) in steps.withIndex()) {
            if (row.key in live) continue
            row.leaving = true
            // Example: steps [a, b, c] with [a, c] declared gives [a, b, c], b leaving; an index
            // past the end appends.
            order.add(index.coerceAtMost(order.size), row)
        }
        // Set after both loops so rows created in the first call get entering false.
        started = true
        // Replace the list only when its rows or their order changed.
        if (order differs steps) {
            steps.clear()
            steps.addAll(order)
        }
    }

    /**
     * Removes [row] and, if it was present, keeps its key from being respawned while it stays
     * declared done.
     */
    fun retire(row: StepRow) {
        // A row already gone adds no key to retired.
        if (steps.remove(row)) retired.add(row.key)
    }

    /** Removes every step that is leaving. */
    fun dropLeaving() {
        // Checks first so the state list is only touched when something is leaving.
        if (steps.any { it.leaving }) steps.removeAll { it.leaving }
    }
}
