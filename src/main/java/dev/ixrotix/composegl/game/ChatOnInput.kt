package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.text.TextFieldValue

// The input box's onInput callback, forwarding each edit to ChatState.onInput.
internal class ChatOnInput(private val state: ChatState) : (TextFieldValue) -> Unit {
    /**
     * Each edit goes through onInput, so a real text change ends any history walk.
     */
    override fun invoke(value: TextFieldValue) = state.onInput(value)
}
