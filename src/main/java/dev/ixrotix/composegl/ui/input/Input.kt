/*
 * Input event types for the UI: a key event names its key as a string, with press or release and a
 * repeat flag. A pointer event is a press or release at a root-space position.
 */
package dev.ixrotix.composegl.ui.input

import dev.ixrotix.composegl.ui.geometry.Offset

enum class KeyEventType { Down, Up }

/**
 * A key press or release. [key] is the typed character for printable keys ("a", "1") and a
 * name otherwise ("Enter", "Escape", "Backspace", "Up", "Down", "Left", "Right").
 */
data class KeyEvent(val key: String, val type: KeyEventType = KeyEventType.Down, val repeat: Boolean = false)

enum class PointerEventType { Press, Release }

/** A pointer press or release at [position] in root coordinates. */
data class PointerEvent(val type: PointerEventType, val position: Offset)
