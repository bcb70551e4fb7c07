/*
 * Plain data for a skill tree: each node's place and bought ranks, how prerequisites combine, and
 * the four node states, two of which count as bought.
 */
package dev.ixrotix.composegl.game

/** A skill at ([x], [y]) with [rank] of [ranks] bought; a disabled one cannot become available. */
data class SkillNode(val id: Any, val x: Float, val y: Float, val rank: Int = 0, val ranks: Int = 1, val enabled: Boolean = true)

/** Which prerequisites must be owned: all of them, or any one. */
enum class SkillUnlock { All, Any }

enum class SkillState {
    Locked, Available, Owned, Maxed;

    /** Owned or maxed. */
    val isBought: Boolean get() = this == Owned || this == Maxed
}
