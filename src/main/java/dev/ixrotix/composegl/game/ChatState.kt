package dev.ixrotix.composegl.game

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import dev.ixrotix.composegl.ui.animation.Clock
import dev.ixrotix.composegl.ui.text.TextFieldValue
import dev.ixrotix.composegl.ui.text.TextRange

/**
 * The whole chat of a game, in one hoisted, @Stable bag: the messages received, the live
 * subset still on screen, the message being composed, which channel sends target,
 * and what has been sent before.
 */
@Stable
public class ChatState(
    /** Cap on the kept [messages]; old lines drop off the top. */
    public val maxMessages: Int = 200,
    /** Cap on the [recent] lines; the oldest drops off past it. */
    public val idleLines: Int = 6,
    /** How long, in millis, a line stays live. */
    public val idleMillis: Int = 8_000,
    /** Fade duration on retire, in millis. */
    public val fadeMillis: Int = 400,
    /** Cap on remembered sent lines. */
    public val sentLimit: Int = 30,
    /** The clock whose millis age the messages; defaults to [Clock.ui]. */
    public val clock: Clock = Clock.ui,
) {
    private val log: SnapshotStateList<ChatMessage> = mutableStateListOf()
    private val live: SnapshotStateList<ChatMessage> = mutableStateListOf()
    private val typed: SnapshotStateList<String> = mutableStateListOf()

    /** Whether the chat is open for input. */
    public var isOpen: Boolean by mutableStateOf(false)
        private set

    /** Channel sends target when the line names none. */
    public var channel: ChatChannel by mutableStateOf(ChatChannel.say)

    /** Bumped on every append and clear, so readers can key on changes. */
    internal var revision by mutableIntStateOf(0)
        private set

    /** The text being composed, with its selection and composition. */
    internal var draft: TextFieldValue by mutableStateOf(TextFieldValue())

    // Sent-history walk: -1 is at the fresh line; 0 is the oldest remembered.
    private var walk: Int = -1
    // The line being composed when the walk began.
    private var held = ""

    /** Everything received, oldest first. */
    public val messages: List<ChatMessage> get() = log

    /** The subset still live on screen. */
    public val recent: List<ChatMessage> get() = live

    /** Sent lines, oldest first. */
    public val sent: List<String> get() = typed

    /** The input box is closed and nothing recent is showing. */
    public val isIdle: Boolean get() = !isOpen && live.isEmpty()

    /** Feed a message in; it joins [messages] and the live list, oldest dropped past the caps. */
    public fun receive(message: ChatMessage): ChatMessage {
        log += message
        // Trims from the front so the newest maxMessages stay. With the cap at 200, the 201st
        // message drops the oldest.
        while (log.size > maxMessages) log.removeAt(0)
        revision++
        live += message
        // The live list is capped on its own. With idleLines at 6, a seventh arrival pushes out
        // the oldest live line before it ages out.
        while (live.size > idleLines) live.removeAt(0)
        return message
    }

    /** Feed a message in from the raw parts. */
    public fun receive(text: String, from: String? = null, channel: ChatChannel? = null): ChatMessage =
        receive(ChatMessage(text = text, from = from, channel = channel))

    /** A system line: no sender, no channel. */
    public fun system(text: String): ChatMessage = receive(ChatMessage(text))

    /** Show the input box; sends go to [channel], the current one by default. */
    public fun open(channel: ChatChannel = this.channel) {
        this.channel = channel
        isOpen = true
    }

    /** Hide the input box; the draft and the log are kept. */
    public fun close() {
        isOpen = false
    }

    public fun toggle() {
        if (isOpen) close() else open()
    }

    /** Drop every message, live and stored; the draft and history are untouched. */
    public fun clear() {
        log.clear()
        live.clear()
        revision++
    }

    // Drops one message from the live list.
    internal fun retire(message: ChatMessage) {
        live.remove(message)
    }

    // Routes and sends the draft, or only switches channel when the line has no body; called
    // on submit. Returns true when the submit switched the channel instead of sending.
    internal fun send(channels: List<ChatChannel>, onSend: (ChatChannel, String) -> Unit): Boolean {
        val routed = route(draft.text, channels)
        // The draft and the walk are reset before the outcome is known, so both a send and a
        // channel switch leave a fresh line.
        setDraft("")
        walk = -1
        held = ""
        // With no body and no channel, nothing is sent or switched and false is returned.
        if (routed.body.isEmpty()) {
            routed.channel?.let { channel = it }
            return routed.channel != null
        }
        // Only an immediate repeat is skipped, so alternating lines are still all stored.
        if (typed.lastOrNull() != routed.body) {
            typed += routed.body
            while (typed.size > sentLimit) typed.removeAt(0)
        }
        // A line that names no channel goes to the current one.
        onSend(routed.channel ?: channel, routed.body)
        return false
    }

    // Walks the draft to the next earlier remembered line.
    internal fun earlier() {
        if (typed.isEmpty()) return
        if (walk < 0) {
            held = draft.text
            // Starting one past the end makes the first step land on the newest line. With 3
            // lines, walk goes 3 then 2.
            walk = typed.size
        }
        // At the oldest line further steps stay put.
        if (walk <= 0) return
        walk--
        setDraft(typed[walk])
    }

    // Walks back toward newer lines, ending on the held draft.
    internal fun later() {
        if (walk < 0) return
        walk++
        if (walk >= typed.size) {
            walk = -1
            setDraft(held)
        } else {
            setDraft(typed[walk])
        }
    }

    // An actual text change ends any walk through the sent history.
    internal fun onInput(value: TextFieldValue) {
        // Selection or composition changes alone keep the walk going.
        if (value.text != draft.text) walk = -1
        draft = value
    }

    // Replaces the draft with the text, caret at its end.
    private fun setDraft(text: String) {
        // A collapsed range at the text's length puts the caret after the last character.
        draft = TextFieldValue(text, TextRange(text.length))
    }

}
