package dev.ixrotix.composegl.game

/**
 * Test tags for the chat panels.
 */
public object ChatTags {
    /** The whole chat subtree. */
    public const val Root: String = "chat:root"
    public const val Panel: String = "chat:panel"
    public const val Log: String = "chat:log"
    public const val Input: String = "chat:input"
    /**
     * The id, sender or text goes in verbatim, so equal texts share one tag.
     */
    public fun tab(id: String): String = "chat:tab:$id"
    public fun name(from: String): String = "chat:name:$from"
    public fun said(text: String): String = "chat:said:$text"
}
