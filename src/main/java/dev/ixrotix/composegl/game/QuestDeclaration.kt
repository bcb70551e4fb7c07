package dev.ixrotix.composegl.game

/** A Quest as declared: its key, title and steps. */
internal class QuestDeclaration(
    val key: Any,
    val title: String?,
    val titleStyle: String?,
    val steps: List<StepDeclaration>,
)
