package dev.ixrotix.composegl.game

/**
 * Glyphs marking a stat as better, worse or the same in a comparison.
 */
data class ItemMarks(
    val better: String = "▲",
    val worse: String = "▼",
    val same: String = "=",
) {
    companion object {
        /**
         * Same glyphs as the constructor defaults.
         */
        val Arrows = ItemMarks()
    }
}
