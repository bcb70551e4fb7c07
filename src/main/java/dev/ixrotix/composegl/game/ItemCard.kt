package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.node.UiNode

/** What an item card reads from input: the [layer] it is placed in. */
class ItemCardInput {
    /** The node whose space the card is placed in; null when that is the root's. */
    var layer: UiNode? = null
}

/** A stat as written: whole numbers bare, others to two decimals at most; 2.50 shows "2.5". */
val plainNumber: (Float) -> String = { v ->
    if (v == v.toLong().toFloat()) v.toLong().toString() else "%.2f".format(v).trimEnd('0')
}
