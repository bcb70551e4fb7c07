/*
 * Defines chat channels and splits a typed line into a target channel and a trimmed body.
 */
package dev.ixrotix.composegl.game

/** A chat channel: a line typed as "/[id] text" goes to it, and [label] names its tab. */
data class ChatChannel(val id: String, val label: String = id) {
    companion object {
        /** Plain talk, the channel a fresh chat sends to. */
        val say = ChatChannel("say", "Say")
    }
}

// "/team hi" goes to the team channel with body "hi", and "/team" alone only switches to it; a
// line naming no known channel keeps it all as the body. The body is trimmed.
internal fun route(text: String, channels: List<ChatChannel>): Routed {
    val line = text.trim()
    if (line.startsWith("/")) {
        // substringBefore returns the whole rest when there is no space, so "/team" yields the id
        // "team".
        val id = line.substring(1).substringBefore(' ')
        val channel = channels.firstOrNull { it.id == id }
        // The body is what follows "/id", trimmed: "/team  hi " gives "hi", and "/team" alone
        // gives "".
        if (channel != null) return Routed(channel, line.substring(1 + id.length).trim())
    }
    // A null channel leaves the choice of channel to the caller.
    return Routed(null, line)
}
