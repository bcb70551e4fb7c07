package dev.ixrotix.composegl.game

/**
 * Receiver for building an item card's description.
 */
interface ItemCardScope {
    /** Item name. */
    fun title(text: String)

    /** Secondary identity line. */
    fun subtitle(text: String)

    /** A numeric stat row, formatted with [format]. */
    fun stat(label: String, value: Float, higherIsBetter: Boolean = true, format: (Float) -> String = plainNumber)

    /** Integer stat row. */
    fun stat(label: String, value: Int, higherIsBetter: Boolean = true)

    /** A "label: value" line. */
    fun line(label: String, value: String)

    /** A plain text line. */
    fun text(text: String)

    /** Flavour text. */
    fun flavour(text: String)

    /** Rule separating description sections. */
    fun separator()
}
