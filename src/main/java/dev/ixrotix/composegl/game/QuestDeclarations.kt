/*
 * Collects a quest's title and steps through ObjectiveScope calls, then build() wraps them in a
 * QuestDeclaration; a later title call replaces an earlier one, and steps keep their call order.
 */
package dev.ixrotix.composegl.game

/** Collects one Quest's declarations through [ObjectiveScope]. */
internal class QuestDeclarations(val key: Any) : ObjectiveScope {
    private var name: String? = null
    private var nameStyle: String? = null
    private val steps = ArrayList<StepDeclaration>()

    override fun title(text: String, style: String?) {
        name = text
        nameStyle = style
    }

    override fun step(text: String, done: Boolean, progress: ObjectiveProgress?, key: Any?, style: String?) {
        // A step with no key is keyed by its text, so unkeyed steps with equal text share one key,
        // and QuestRow.sync keeps only the first of them.
        steps.add(StepDeclaration(key ?: text, text, done, progress, style))
    }

    fun build() = QuestDeclaration(key, name, nameStyle, steps)
}
