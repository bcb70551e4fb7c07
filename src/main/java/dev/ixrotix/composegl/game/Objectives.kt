/*
 * Declares the quest vocabulary of the objectives tracker. Callers describe each quest through
 * ObjectiveScope, each step call becomes a StepDeclaration, and what is shown lives in StepRow
 * objects that persist across declarations by key.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Declares one quest: its title and steps, in order. */
interface ObjectiveScope {
    fun title(text: String, style: String? = null)

    /** A step; [key] tells it apart from steps of the same text and defaults to the text. */
    fun step(text: String, done: Boolean = false, progress: ObjectiveProgress? = null, key: Any? = null, style: String? = null)
}

/** How far a counted step is, such as 3 of 5. */
data class ObjectiveProgress(val current: Int, val total: Int)

/**
 * One step() call with its key already resolved, defaulting to the text.
 */
internal class StepDeclaration(val key: Any, val text: String, val done: Boolean, val progress: ObjectiveProgress?, val style: String?)

/** One shown step; [QuestRow.sync] keeps it. */
@Stable
internal class StepRow(val key: Any) {
    var text by mutableStateOf("")
    var progress by mutableStateOf<ObjectiveProgress?>(null)
    var style by mutableStateOf<String?>(null)
    var done by mutableStateOf(false)
    var ticked by mutableStateOf(false)
    var leaving by mutableStateOf(false)
    /**
     * A plain field, not state, so setting it causes no recomposition.
     */
    var entering = false
}

// Whether the lists hold other rows or the same rows in another order.
internal infix fun List<StepRow>.differs(other: List<StepRow>): Boolean =
    size != other.size || indices.any { this[it] !== other[it] }
