/*
 * Keeps toasts in two Compose state lists, so UI that reads shown or waiting recomposes as they
 * change: a visible list of at most capacity, and a first-in pending list capped at backlog. post
 * appends to pending and promotes at once. dismiss only flags a visible toast as leaving, so its
 * place stays taken until retire removes it and promotes the oldest waiting one. holdMillis and
 * clock are held here for the code that times each toast.
 */
package dev.ixrotix.composegl.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.ixrotix.composegl.ui.animation.Clock

/** One toast; [style] overrides the stack's. */
class Notification(val text: String, val detail: String? = null, val style: String? = null) {
    /** Set by [NotificationQueue.dismiss]; the card then animates out. */
    var leaving by mutableStateOf(false)
        internal set
}

/**
 * Toasts on screen, at most [capacity] at once, each held [holdMillis] on [clock] (null: until
 * dismissed). Up to [backlog] more wait their turn; past it the oldest waiting one is dropped.
 */
class NotificationQueue(
    val capacity: Int = 3,
    val holdMillis: Int = 2600,
    val backlog: Int = 32,
    val clock: Clock? = Clock.ui,
) {
    private val visible = mutableStateListOf<Notification>()
    private val pending = mutableStateListOf<Notification>()

    /** The toasts on screen, oldest first. */
    val shown: List<Notification> get() = visible

    /** How many wait for a free place. */
    val waiting: Int get() = pending.size

    /** Queues a toast; it shows at once when a place is free. */
    fun post(text: String, detail: String? = null, style: String? = null): Notification {
        val n = Notification(text, detail, style)
        pending += n
        promote()
        // Trimming runs after promote, so it counts only toasts still waiting; with backlog 0 and
        // every place taken, the toast just created is itself dropped before it is returned.
        while (pending.size > backlog) pending.removeAt(0)
        return n
    }

    /** Sends a shown toast out; a waiting one is dropped. */
    fun dismiss(n: Notification) {
        // A shown toast only gets the flag here; its place is freed later, in retire.
        if (n in visible) n.leaving = true else pending.remove(n)
    }

    // Frees the place of a toast that has animated out.
    internal fun retire(n: Notification) {
        visible.remove(n)
        promote()
    }

    private fun promote() {
        while (visible.size < capacity && pending.isNotEmpty()) visible += pending.removeAt(0)
    }
}
