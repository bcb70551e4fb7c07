package dev.ixrotix.composegl.game

/** A prerequisite link from the skill [from] to the skill [to]. */
data class SkillEdge(val from: Any, val to: Any)
