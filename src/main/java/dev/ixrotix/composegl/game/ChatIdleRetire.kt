package dev.ixrotix.composegl.game

// Drops one message from the live list.
internal suspend fun retireIdle(state: ChatState, message: ChatMessage) {
    // Removal is by identity, since ChatMessage keeps default equality; an absent message changes
    // nothing.
    state.retire(message)
}
