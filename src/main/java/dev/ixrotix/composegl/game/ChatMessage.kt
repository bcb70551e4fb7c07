package dev.ixrotix.composegl.game

import dev.ixrotix.composegl.ui.text.TextRun

/**
 * One entry of the chat log.
 */
public class ChatMessage(
    public val text: String,
    public val from: String? = null,
    public val channel: ChatChannel? = null,
    public val style: String? = null,
    public val runs: List<TextRun> = emptyList(),
    public val tag: Any? = null,
)
