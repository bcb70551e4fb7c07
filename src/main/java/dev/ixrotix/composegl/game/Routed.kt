package dev.ixrotix.composegl.game

/** The channel a submitted input line goes to, if any, and its body. */
internal class Routed(val channel: ChatChannel?, val body: String)
